/*
 * Handles the three buttons of a paging dialog: action 0 opens a sort dialog, action 1 moves one
 * page forward, and any other value moves one page back. Page moves read their limits from the
 * adapter's first item, update the host's page, scroll its view pager to the matching position and
 * then request an ad when the host is attached to an activity.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ads.AdManager;
import model.PageInfo;

public final class PaginationClickListener implements View.OnClickListener {

    public final int action;
    public final AppDialog host;

    public PaginationClickListener(AppDialog host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: { // sort options
                SortOptionDialog sortOptionDialog = new SortOptionDialog();
                // The host receives the selected sort option back through this listener field.
                sortOptionDialog.listener = host;
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_pagination", true);
                sortOptionDialog.setArguments(bundle);
                FragmentManager fragmentManager = host.getChildFragmentManager();
                sortOptionDialog.showDialog(fragmentManager);
                break;
            }
            case 1: { // next page
                PageAdapter pageAdapter = host.getPageAdapter();
                // Item 0 must be a PageInfo; with an empty adapter there are no limits to check,
                // so the click does nothing.
                PageInfo pageInfoItem = pageAdapter.getCount() != 0 ?
                        (PageInfo) pageAdapter.getItem(0) : null;

                if (pageInfoItem != null) {
                    int newPage = host.getPageAdapter().page + 1;

                    // Stops at the last page: with page 4 and totalPages 4, newPage is 5 and
                    // nothing changes.
                    if (pageInfoItem.totalPages >= newPage) {
                        host.setPage(newPage);
                        // Groups pages into pager positions of pageSize each, which must be
                        // nonzero: with pageSize 10, page 11 maps to (11 - 1) / 10 = position 1.
                        int position = (newPage - 1) / pageInfoItem.pageSize;
                        if (host.getBinding().viewPager.getCurrentItem() != position) {
                            host.getBinding().viewPager.setCurrentItem(position, true);
                        }

                        FragmentActivity activity = host.getActivity();
                        if (activity != null) {
                            AdManager adManager = AdManager.Companion.getInstance();
                            adManager.show(activity, false);
                        }
                    }
                }
                break;
            }
            default: { // previous page
                PageAdapter pageAdapter = host.getPageAdapter();
                PageInfo pageInfoItem = pageAdapter.getCount() != 0 ?
                        (PageInfo) pageAdapter.getItem(0) : null;

                if (pageInfoItem != null) {
                    int newPage = host.getPageAdapter().page - 1;

                    // Page 1 is the floor, so going back from page 1 gives 0 and is ignored.
                    if (newPage >= 1) {
                        host.setPage(newPage);
                        int position = (newPage - 1) / pageInfoItem.pageSize;
                        if (host.getBinding().viewPager.getCurrentItem() != position) {
                            host.getBinding().viewPager.setCurrentItem(position, true);
                        }

                        FragmentActivity activity = host.getActivity();
                        if (activity != null) {
                            AdManager adManager = AdManager.Companion.getInstance();
                            adManager.show(activity, false);
                        }
                    }
                }
                break;
            }
        }
    }
}
