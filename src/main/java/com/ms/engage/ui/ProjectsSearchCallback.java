package com.ms.engage.ui;

import java.util.Objects;

/**
 * {@link CallBack} for {@link ProjectsListViewOld}; the search text is ignored.
 */
public final class ProjectsSearchCallback implements CallBack {
    public final ProjectsListViewOld projectsList;

    public ProjectsSearchCallback(ProjectsListViewOld projectsList) {
        this.projectsList = projectsList;
    }

    @Override
    public void search(String s) {
        // Only throws NullPointerException when built with a null list; the search text is never
        // read.
        Objects.requireNonNull(projectsList);
    }
}
