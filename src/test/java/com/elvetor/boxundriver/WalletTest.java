/*
 * Tests the wallet under Robolectric: binding and unbinding an Alipay account with SMS codes,
 * withdrawals and their checks, and the details list with its tabs and paging. Each test signs in
 * itself, through openWallet or Host.signIn. open takes the child screen the click started, and
 * back hands that child's result to the wallet, which then reloads. smsCode reads the code from
 * the fake backend, so a test can type the real code or one that differs from it. Amounts are
 * compared with BigDecimal.compareTo, so 68 and 68.00 count as equal.
 */
package com.elvetor.boxundriver;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvetor.boxundriver.http.response.WalletDetailResponse;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.view.activity.UIWallet;
import com.elvetor.boxundriver.view.activity.UIWalletDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24 wallet with Alipay bind / unbind, J25 withdrawal, J27 wallet details. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @After
    public void end() {
        Host.end();
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Opens the wallet as the profile tab does and waits for its amounts. */
    static UIWallet openWallet(String phone) {
        // Signing in first makes the wallet load that phone's account. The wait ends once the
        // loading box is hidden, which is when the amounts are shown.
        Host.signIn(phone);
        UIWallet wallet = Host.start(UIWallet.class);
        Host.await(() -> wallet.findViewById(R.id.loading_box).getVisibility() != View.VISIBLE);
        return wallet;
    }

    /** Clicks the view, starts the screen the app asked for and returns it. */
    static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return Host.next();
    }

    /** Hands the child's result back to the parent, as the system would. */
    static void back(Activity parent, Activity child) {
        // The child's own starting intent serves as the request, so the parent receives the
        // child's result code and result intent as they were set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Clicks the code link and returns the code the backend sent for phone and flag. */
    static String smsCode(Activity a, String phone, String flag) {
        // The previous code is noted first, so a code left from an earlier request is not taken
        // for the new one. In this class, flag "6" is used for binding and "7" for unbinding.
        String before = Host.backend().lastSmsCode(phone, flag);
        a.findViewById(R.id.msg_code_link).performClick();
        Host.await(() -> Host.backend().lastSmsCode(phone, flag) != null && !Host.backend().lastSmsCode(phone, flag).equals(before));
        return Host.backend().lastSmsCode(phone, flag);
    }

    /**
     * Matches only a showing dialog whose tip_msg_view has this exact text.
     */
    static void awaitDialogText(String s) {
        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && s.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_msg_view)).getText().toString()));
    }

    // J24
    @Test
    public void bindThenUnbindAlipayAccount() {
        // Account 13800000002 starts unbound with 88.00. Binding goes through the code, the
        // bt_submit confirmation and the know button. Only after back does the wallet show the new
        // account.
        UIWallet wallet = openWallet("13800000002");
        assertEquals("未绑定支付宝账号", text(wallet, R.id.ali_pay_account));
        assertEquals("88.00", text(wallet, R.id.balance_view));

        Activity bind = open(wallet, R.id.btn_ali_pay_bind);
        type(bind, R.id.account_input, "lisi@example.com");
        type(bind, R.id.name_input, "李四");
        type(bind, R.id.code_input, smsCode(bind, "13800000002", "6"));
        bind.findViewById(R.id.bind_link).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_submit).performClick();
        awaitDialogText("绑定成功");
        ShadowDialog.getLatestDialog().findViewById(R.id.know).performClick();
        back(wallet, bind);
        Host.await(() -> "lisi@example.com".equals(text(wallet, R.id.ali_pay_account)));

        Activity unbind = open(wallet, R.id.ali_pay_show);
        assertEquals("lisi@example.com", text(unbind, R.id.ali_pay_account));
        type(unbind, R.id.code_input, smsCode(unbind, "13800000002", "7"));
        unbind.findViewById(R.id.unbind_link).performClick();
        awaitDialogText("解绑成功");
        ShadowDialog.getLatestDialog().findViewById(R.id.know).performClick();
        back(wallet, unbind);
        Host.await(() -> "未绑定支付宝账号".equals(text(wallet, R.id.ali_pay_account)));
    }

    // J25
    @Test
    public void withdrawLowersTheBalance() {
        // Both amounts are read before the withdrawal, so the test does not depend on their
        // fixture values.
        UIWallet wallet = openWallet("13800000001");
        BigDecimal balance = new BigDecimal(text(wallet, R.id.balance_view));
        BigDecimal cash = new BigDecimal(text(wallet, R.id.cash_view));

        Activity deposit = open(wallet, R.id.deposit_link);
        assertEquals("可提现金额 ￥" + text(wallet, R.id.cash_view), text(deposit, R.id.deposit_money));
        type(deposit, R.id.amount_input, "20");
        deposit.findViewById(R.id.deposit_link).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pay_pwd_input)).setText("123456");
        Host.await(() -> deposit.findViewById(R.id.rl_deposit_result).getVisibility() == View.VISIBLE);
        assertEquals("￥20", text(deposit, R.id.tv_deposit_money));
        assertEquals("zhangsan@example.com", text(deposit, R.id.tv_deposit_account));

        deposit.findViewById(R.id.submit).performClick();
        back(wallet, deposit);
        BigDecimal twenty = new BigDecimal("20");
        // Balance and cash must each drop by exactly 20.
        Host.await(() -> new BigDecimal(text(wallet, R.id.balance_view)).compareTo(balance.subtract(twenty)) == 0);
        assertEquals(0, new BigDecimal(text(wallet, R.id.cash_view)).compareTo(cash.subtract(twenty)));
        // the backend's detail row: a pending withdrawal, newest first under 支出
        RecyclerView list = detailTab(2);
        assertEquals("提现中 20.00", row(list, 0));
    }

    @Test
    public void withdrawalAmountAndPasswordChecks() {
        // The checks run in order. An empty amount gives its own toast. A lone point and 0.05 both
        // give the minimum-amount toast.
        UIWallet wallet = openWallet("13800000001");
        BigDecimal cash = new BigDecimal(text(wallet, R.id.cash_view));
        Activity deposit = open(wallet, R.id.deposit_link);
        View link = deposit.findViewById(R.id.deposit_link);
        link.performClick();
        assertEquals("金额不能为空，请输入金额...", ShadowToast.getTextOfLatestToast());
        type(deposit, R.id.amount_input, "."); // a lone decimal point, as the number pad allows
        link.performClick();
        assertEquals("提现金额必须大于0.1元", ShadowToast.getTextOfLatestToast());
        type(deposit, R.id.amount_input, "0.05");
        link.performClick();
        assertEquals("提现金额必须大于0.1元", ShadowToast.getTextOfLatestToast());
        // above the cash balance, though below the whole balance (which includes the gift money)
        type(deposit, R.id.amount_input, cash.add(BigDecimal.ONE).toPlainString());
        // performClick calls the listener even on a disabled view, which is how the over-limit
        // toast is still reached.
        assertFalse(link.isEnabled());
        link.performClick();
        assertEquals("金额不能大于可提现余额，请重新输入...", ShadowToast.getTextOfLatestToast());

        // The withdraw-all button copies the cash amount exactly and enables the link again.
        deposit.findViewById(R.id.tv_all_deposit).performClick();
        assertEquals(text(wallet, R.id.cash_view), text(deposit, R.id.amount_input));
        assertTrue(link.isEnabled());
        link.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pay_pwd_input)).setText("654321");
        // After a wrong password, only a toast appears and the result panel stays GONE.
        Host.await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, deposit.findViewById(R.id.rl_deposit_result).getVisibility());

        // withdrawn, then left by the back arrow instead of 完成: the wallet reloads all the same
        type(deposit, R.id.amount_input, "1");
        link.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pay_pwd_input)).setText("123456");
        Host.await(() -> deposit.findViewById(R.id.rl_deposit_result).getVisibility() == View.VISIBLE);
        deposit.findViewById(R.id.top_bar_back).performClick();
        back(wallet, deposit);
        Host.await(() -> new BigDecimal(text(wallet, R.id.cash_view)).compareTo(cash.subtract(BigDecimal.ONE)) == 0);
    }

    @Test
    public void alipaySmsCodeChecks() {
        // The code link checks the account first and the real name second, and sends no code until
        // both are filled. The wrong code is chosen to differ from the real one: 111111 if the
        // real code is 000000, otherwise 000000.
        UIWallet wallet = openWallet("13800000002");
        Activity bind = open(wallet, R.id.btn_ali_pay_bind);
        bind.findViewById(R.id.msg_code_link).performClick();
        assertEquals("请填写支付宝账号", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.account_input, "lisi@example.com");
        bind.findViewById(R.id.msg_code_link).performClick();
        assertEquals("请填写支付宝实名姓名", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.name_input, "李四");
        String code = smsCode(bind, "13800000002", "6");
        type(bind, R.id.code_input, code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.bind_link).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_submit).performClick();
        awaitDialogText("绑定失败");
        assertEquals("验证码错误或已失效", ShadowToast.getTextOfLatestToast());

        // Account 13800000001 is already bound. Unbinding with an empty code is refused by a toast
        // before any request, and a wrong code ends in the failure dialog.
        UIWallet bound = openWallet("13800000001");
        Activity unbind = open(bound, R.id.ali_pay_show);
        unbind.findViewById(R.id.unbind_link).performClick();
        assertEquals("请输入验证码。", ShadowToast.getTextOfLatestToast());
        code = smsCode(unbind, "13800000001", "7");
        type(unbind, R.id.code_input, code.equals("000000") ? "111111" : "000000");
        unbind.findViewById(R.id.unbind_link).performClick();
        awaitDialogText("解绑失败");
    }

    /** UIWalletDetail of the signed-in user on tab i, its first page loaded. */
    static RecyclerView detailTab(int i) {
        // Waits for the first page of the default tab, with more than one row, before switching. A
        // new toast then marks the end of the chosen tab's load. In this class, index 1 is income
        // and index 2 is outlay.
        UIWalletDetail detail = Host.start(UIWalletDetail.class);
        RecyclerView list = detail.findViewById(R.id.list_view);
        ViewGroup tabs = detail.findViewById(R.id.tab_bar);
        Host.await(() -> list.getAdapter().getItemCount() > 1);
        tabs.getChildAt(i).performClick();
        int toasts = ShadowToast.shownToastCount();
        Host.await(() -> ShadowToast.shownToastCount() > toasts);
        return list;
    }

    /** Row i as shown: type label and amount. */
    static String row(RecyclerView list, int i) {
        // A fresh holder is created and bound off-screen, so rows beyond the laid-out ones can be
        // read. The cast is unchecked.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return ((TextView) h.itemView.findViewById(R.id.tv_detail_type)).getText() + " "
                + ((TextView) h.itemView.findViewById(R.id.tv_price)).getText();
    }

    // J27
    @Test
    public void detailsPageToTheEnd() {
        // The first page has 10 rows, and a long scroll loads the next page. A second scroll at
        // the end adds no rows and shows only a toast. The last row is the oldest income entry.
        Host.signIn("13800000001");
        UIWalletDetail detail = Host.start(UIWalletDetail.class);
        RecyclerView list = detail.findViewById(R.id.list_view);
        Host.await(() -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 100000);
        Host.await(() -> list.getAdapter().getItemCount() > 10);
        int rows = list.getAdapter().getItemCount();
        int toasts = ShadowToast.shownToastCount();
        list.scrollBy(0, 100000);
        Host.await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(rows, list.getAdapter().getItemCount());
        assertEquals("代审收益 +65.00", row(list, rows - 1));
        // A success whose response has no list must leave the rows as they are.
        detail.onLoadMoreListSuccess(0, new WalletDetailResponse()); // a page without its list
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    public void detailRequestsDoNotOverlap() {
        // While the id is changed, the first load fails with the user-not-found toast. Once the id
        // is back, the retry and a pull start together, and exactly 10 rows afterwards means their
        // pages were not both appended.
        Host.signIn("13800000001");
        String id = Me.info().id;
        Me.info().id = "nobody"; // the first load fails and offers the retry icon
        UIWalletDetail detail = Host.start(UIWalletDetail.class);
        RecyclerView list = detail.findViewById(R.id.list_view);
        Host.await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        Me.info().id = id;
        detail.findViewById(R.id.check_empty_icon).performClick();
        detail.onRefresh(detail.findViewById(R.id.refresh_layout)); // a pull while the retry runs
        Host.settle(500);
        assertEquals(10, list.getAdapter().getItemCount());

        // a tab picked while the next page of 全部 is on its way: only that tab's rows
        detail.onLoadmore(detail.findViewById(R.id.refresh_layout));
        ((ViewGroup) detail.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        // Even with a 全部 page still loading, the list must end up holding only income rows after
        // the tab change.
        Host.await(() -> list.getAdapter().getItemCount() > 1);
        Host.settle(500);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertTrue(row(list, i), row(list, i).startsWith("代审收益 +"));
        }
    }

    @Test
    public void detailRowsPerTab() {
        // Income rows all carry a plus sign. Outlay holds at least three rows, each either a
        // completed withdrawal of 100.00 or a pending one with two decimals.
        Host.signIn("13800000001");
        RecyclerView income = detailTab(1);
        for (int i = 0; i < income.getAdapter().getItemCount(); i++) {
            assertTrue(row(income, i).startsWith("代审收益 +"));
        }
        RecyclerView outlay = detailTab(2);
        assertTrue(outlay.getAdapter().getItemCount() >= 3);
        for (int i = 0; i < outlay.getAdapter().getItemCount(); i++) {
            assertTrue(row(outlay, i), row(outlay, i).matches("提现 -100.00|提现中 \\d+\\.\\d\\d"));
        }
    }
}
