/*
 * Routes a click to one of five actions picked by a type code, passing an argument bound at
 * construction. Codes 0 to 3 call handlers on a company-page holder, a company-post adapter, the
 * message list and a project-post adapter. Any other code runs a recent search. Target and
 * argument are cast only on click.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.Post;
import com.ms.engage.model.CompanyInfoModel;

public final class MultiTypeClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public final Object argument;

    public MultiTypeClickListener(Object target, Object argument, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                CompanyPageViewHolder.onTickClick((CompanyPageViewHolder) this.target, (CompanyInfoModel) this.argument, view);
                break;
            case 1:
                ((CompanyPostAdapterNew) this.target).playPostVoice((Feed) this.argument);
                break;
            case 2:
                MessageListRecyclerView.onWowClick((MessageListRecyclerView) this.target, (EngageMMessage) this.argument, view);
                break;
            case 3:
                ProjectPostAdapterNew.openAcknowledgedList((ProjectPostAdapterNew) this.target, (Post) this.argument, view);
                break;
            // Every code other than 0 to 3 ends here, and the argument is passed to the adapter's
            // listener as a search term, so it must be a String.
            default:
                ((RecentSearchAdapter) this.target).getListener().searchItem((String) this.argument);
                break;
        }
    }
}
