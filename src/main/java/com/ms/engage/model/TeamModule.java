package com.ms.engage.model;

/**
 * A module a team can switch on or off (moduleKey such as "CHAT"). A module disabled for the
 * domain is not offered to teams.
 */
public class TeamModule {
    public String moduleKey;
    public String title;
    public String description;
    public boolean enabledAtDomainLevel;
    public boolean enabledAtTeamLevel;

    public TeamModule(String moduleKey, String title, String description,
                      boolean enabledAtDomainLevel, boolean enabledAtTeamLevel) {
        this.moduleKey = moduleKey;
        this.title = title;
        this.description = description;
        this.enabledAtDomainLevel = enabledAtDomainLevel;
        this.enabledAtTeamLevel = enabledAtTeamLevel;
    }
}
