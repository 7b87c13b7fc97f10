package com.cyberia.guard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.ui.AccountActivity;
import com.cyberia.guard.ui.CategoryActivity;
import com.cyberia.guard.ui.HomePageBuyList2Activity;
import com.cyberia.guard.ui.HomePageBuyListActivity;
import com.cyberia.guard.ui.MyOrderDetailActivity;
import com.cyberia.guard.ui.ProductDetailActivity;
import com.cyberia.guard.ui.ProductDetailExchageActivity;
import com.cyberia.guard.ui.SearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Every activity the manifest declares opens, logged in, with the extras its callers give. */
public class ScreensTest extends ShopAppBase {

    @Test
    public void everyDeclaredActivityOpens() throws Exception {
        login();
        Map<String, Intent> extras = new HashMap<String, Intent>();
        extras.put(SearchActivity.class.getName(), new Intent().putExtra("ptype", "0"));
        extras.put(CategoryActivity.class.getName(), new Intent().putExtra("type", "0"));
        extras.put(HomePageBuyListActivity.class.getName(), new Intent().putExtra("cid", "1").putExtra("cname", "Phones"));
        extras.put(HomePageBuyList2Activity.class.getName(),
                new Intent().putExtra("tid", "11").putExtra("tname", "Smartphones").putExtra("type", "0"));
        extras.put(ProductDetailActivity.class.getName(), new Intent().putExtra("pid", "1").putExtra("ptype", "0"));
        extras.put(ProductDetailExchageActivity.class.getName(), new Intent().putExtra("pid", "21"));
        extras.put(MyOrderDetailActivity.class.getName(), new Intent().putExtra("oid", "8").putExtra("type", "1"));
        ArrayList<ProductsBean> items = new ArrayList<ProductsBean>();
        ProductsBean item = new ProductsBean();
        item.setPid("1");
        item.setPname("Phone");
        item.setPrices("100");
        item.setNum("1");
        item.setPimg("http://www.mall-server.example:80/img/red.png");
        item.setPtype("0");
        item.setSid("");
        item.setColor("Red");
        item.setSpec("Standard");
        items.add(item);
        extras.put(AccountActivity.class.getName(), new Intent().putExtra("list", (Serializable) items).putExtra("ptype", "1"));

        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES);
        int opened = 0;
        for (ActivityInfo activity : info.activities) {
            if (!activity.name.startsWith("com.cyberia.guard")) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(activity.name);
            Activity opened1 = open(cls, extras.get(activity.name));
            assertFalse(activity.name, opened1.getWindow().getDecorView().findViewById(android.R.id.content) == null);
            opened++;
        }
        assertTrue(opened >= 30);
    }
}
