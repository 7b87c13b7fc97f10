/*
 * Calls the app's JSON parsers directly with literal single-quoted answers. PARSERS wraps eight
 * parse methods behind one interface so the error and malformed cases can loop over all of them.
 * The success test checks field mapping, the host prefix added to relative image paths, how orders
 * expand into display rows and how the cart is split into usable and invalid items. An error
 * answer must copy code and msg into the bean, and non-JSON input must raise a BaseException of
 * TYPE_JSON.
 */
package com.cyberia.guard;

import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseModel;
import com.cyberia.guard.domain.OrderBean;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.domain.PropertyBean;
import com.cyberia.guard.domain.UserBean;
import com.cyberia.guard.domain.DAO.CategoryDAO;
import com.cyberia.guard.domain.DAO.CollectionBeanDao;
import com.cyberia.guard.domain.DAO.OrderDao;
import com.cyberia.guard.domain.DAO.ProductsBeanDAO;
import com.cyberia.guard.domain.DAO.ShoppingBusDao;
import com.cyberia.guard.domain.DAO.UserBeanDao;
import com.cyberia.guard.domain.DAO.VersionDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The parsers the screens rest on: a success answer, an error answer and a malformed one. */
public class DaoTest extends ShopAppBase {

    /**
     * A common shape for parsers whose real signatures differ, since two of them also need the
     * application context.
     */
    private interface Parse {
        BaseModel run(String json) throws BaseException;
    }

    /**
     * Any parser added here comes under both the error test and the malformed test.
     */
    private static final Parse[] PARSERS = {
        new Parse() { public BaseModel run(String j) throws BaseException { return UserBeanDao.LoginParse(j); } },
        new Parse() { public BaseModel run(String j) throws BaseException { return UserBeanDao.doCall(j); } },
        new Parse() { public BaseModel run(String j) throws BaseException { return OrderDao.orderListMethodParse(j); } },
        new Parse() { public BaseModel run(String j) throws BaseException {
            return ShoppingBusDao.parseResult(RuntimeEnvironment.getApplication(), j); } },
        new Parse() { public BaseModel run(String j) throws BaseException { return CollectionBeanDao.getCollectionList(j); } },
        new Parse() { public BaseModel run(String j) throws BaseException { return VersionDao.getVersiom(j); } },
        new Parse() { public BaseModel run(String j) throws BaseException { return CategoryDAO.treeParseRevious(j); } },
        new Parse() { public BaseModel run(String j) throws BaseException {
            return ProductsBeanDAO.detailParse(RuntimeEnvironment.getApplication(), j); } },
    };

    @Test
    public void successAnswersFillTheBeans() throws Exception {
        // The relative headImg "/img/h.png" comes back with the host prefixed, and the data's code
        // field becomes the invite code.
        UserBean user = UserBeanDao.LoginParse("{'code':'200','data':{'code':'K7Q2XZ','headImg':'/img/h.png',"
                + "'integral':'30','money':'12.50','role':'1','tel':'" + TEL + "','userName':'Ann'}}");
        assertEquals(Arrays.asList("K7Q2XZ", "http://www.mall-server.example:80/img/h.png", "30", "12.50", "1", TEL, "Ann"),
                Arrays.asList(user.getInviteCode(), user.getHeadImg(), user.getIntegral(), user.getMoney(),
                        user.getRole(), user.getTel(), user.getUserName()));

        // One order with two items yields four rows, typed 0, 1, 1 and 2: a header, one row per
        // item and a footer, each carrying oid 8.
        OrderBean orders = OrderDao.orderListMethodParse("{'code':'200','data':[{'oid':'8','type':'0','state':'1',"
                + "'totalPrices':'300','items':[{'pid':'1','num':'2','pimg':'/a.png'},{'pid':'2','num':'1'}]}]}");
        assertEquals(4, orders.getList().size());
        int[] rows = {0, 1, 1, 2};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], orders.getList().get(i).getTYPE());
            assertEquals("8", orders.getList().get(i).getOid());
        }
        // The first item's quantity "2" is shown as "X2", and its relative image path gets the
        // host prefix this test expects for order images.
        assertEquals("X2", orders.getList().get(1).getNum());
        assertEquals("http://www.mall.example:80/a.png", orders.getList().get(1).getPimg());
        // The footer row carries the order total.
        assertEquals("300", orders.getList().get(3).getTotalPrices());

        // pid 5 has delflag '1' and lands in the invalid list, while pid 6 (delflag '0') is
        // usable. The full list puts the usable item first, giving pid 6 then 5.
        ProductsBean cart = ShoppingBusDao.parseResult(RuntimeEnvironment.getApplication(), "{'code':'200','data':["
                + "{'pid':'5','delflag':'1','spec':'L','color':'Red'},{'pid':'6','delflag':'0','num':'3'}]}");
        assertEquals(Arrays.asList("6", "5"), Arrays.asList(cart.getItemList().get(0).getPid(), cart.getItemList().get(1).getPid()));
        assertEquals(1, cart.getItemUseList().size());
        assertEquals(1, cart.getItemInvalidList().size());
        ProductsBean kept = cart.getItemUseList().get(0);
        String standard = RuntimeEnvironment.getApplication().getString(R.string.txt_default);
        // A missing spec or colour falls back to the txt_default string, and the quantity "3" is
        // kept.
        assertEquals(Arrays.asList("3", standard, standard), Arrays.asList(kept.getNum(), kept.getSpec(), kept.getColor()));

        // Each pimgs entry is prefixed, delflag stays a string and each spec becomes a
        // PropertyBean with its colour list.
        ProductsBean detail = ProductsBeanDAO.detailParse(RuntimeEnvironment.getApplication(), "{'code':'200','data':{"
                + "'pid':'1','pname':'Phone','prices':'100','delflag':'1','pimgs':['/1.png','/2.png'],'details':'',"
                + "'specs':[{'sid':'3','spec':'64G','sprices':'120','colors':['Red','Blue']}]}}");
        assertEquals(2, detail.getPimgs().size());
        assertEquals("http://www.mall-server.example:80/2.png", detail.getPimgs().get(1));
        assertEquals("1", detail.getDelflag());
        PropertyBean spec = detail.getSpecsList().get(0);
        assertEquals(Arrays.asList("3", "64G", "120"), Arrays.asList(spec.getSid(), spec.getSpec(), spec.getSprices()));
        assertEquals(Arrays.asList("Red", "Blue"), spec.getColors());
    }

    @Test
    public void errorAnswerMessageReachesTheBean() throws Exception {
        // The assertion message is the anonymous class name, such as DaoTest$1, which tells which
        // parser failed.
        for (Parse parse : PARSERS) {
            BaseModel bean = parse.run("{'code':'300','msg':'Wrong password'}");
            assertEquals(parse.getClass().getName(), "300", bean.getCode());
            assertEquals(parse.getClass().getName(), "Wrong password", bean.getMsg());
        }
    }

    @Test
    public void malformedAnswerIsAJsonError() {
        for (Parse parse : PARSERS) {
            try {
                // fail() runs only if no exception was thrown. A non-BaseException escapes the
                // catch and fails the test too.
                parse.run("<html>Bad gateway</html>");
                fail(parse.getClass().getName());
            } catch (BaseException e) {
                assertEquals(BaseException.TYPE_JSON, e.getType());
            }
        }
    }
}
