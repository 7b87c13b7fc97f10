/*
 * Shows the user's order records in a ViewPager with two pages, purchase records first and
 * exchange records second. onCreate sets the layout and title, hides the top settings element, and
 * makes the back area close the screen. It then passes both fragments to MyOrderFragmentAdapter
 * together with C.MineOrderCategroy.categroy.
 */
package com.cyberia.guard.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseFragmentActivity;
import com.cyberia.guard.base.C;
import com.cyberia.guard.fragment.MineOrderExchangeRecordFragment;
import com.cyberia.guard.fragment.MineOrderPurchaseRecordFragment;
import com.cyberia.guard.list.MyOrderFragmentAdapter;

import java.util.ArrayList;

/**
 * My orders: the purchase and exchange record fragments in a pager, one tab each.
 */
public class MyOrderActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        ((TextView) findViewById(R.id.title)).setText(R.string.mine_order);
        findViewById(R.id.tv_mine_top_setting).setVisibility(View.GONE);
        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list order is the page order: index 0 is the purchase record page and index 1 the
        // exchange record page.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new MineOrderPurchaseRecordFragment());
        fragments.add(new MineOrderExchangeRecordFragment());
        ViewPager pager = (ViewPager) findViewById(R.id.vp_order);
        // getSupportFragmentManager is used because the pages are support-library Fragments.
        pager.setAdapter(new MyOrderFragmentAdapter(this, getSupportFragmentManager(), C.MineOrderCategroy.categroy, fragments));
    }
}
