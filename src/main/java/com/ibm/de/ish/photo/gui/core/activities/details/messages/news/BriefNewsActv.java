/*
 * Screen with a titled toolbar and a list view from the brief_news_actv layout. onCreate sets the
 * layout first, because both lookups search the inflated views. findViewStub then makes the
 * toolbar the support action bar with a visible left button, and setupListView looks up the list.
 */
package com.ibm.de.ish.photo.gui.core.activities.details.messages.news;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;

public class BriefNewsActv extends BaseCompactActivity{
    private Toolbar toolbar;

    private ListView listView;

    private void findViewStub(){
        toolbar = (Toolbar) findViewById(AppResources.ViewIds.toolbar);

        setSupportActionBar(toolbar);
        // The title and the left button are set only when setSupportActionBar produced an action
        // bar.
        if (getSupportActionBar() != null) {
            ToolbarHelper.getInstance().init(this, toolbar, false);

            String title = getString(AppResources.StringIds.brif_news_actv_title);
            ToolbarHelper.getInstance().setTitle(toolbar, title);

            // Toolbar: Left action button
            int leftActionVisibility = View.VISIBLE;
            ToolbarHelper.getInstance().setLeftButtonVisibility(toolbar, leftActionVisibility);

        }
    }

    private void setupListView(){
        listView = (ListView) findViewById(AppResources.ViewIds.listview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentForActivity(AppResources.LayoutIds.brief_news_actv);

        findViewStub();
        setupListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
