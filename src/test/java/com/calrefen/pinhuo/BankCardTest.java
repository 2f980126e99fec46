/*
 * Tests the bank-card screens: MyCreditActivity lists debit and credit cards apart,
 * AddCreditActivity and EditIdCardActivity save through the backend, and deleting asks for
 * confirmation first. card seeds cards straight into the user's list, rows reads a list back as
 * text, and ok taps the confirm button of the newest MessageBox. Child screens' results are passed
 * back with receiveResult, and each test checks both the rows and the maps in User.cards.
 */
package com.calrefen.pinhuo;

import static com.calrefen.pinhuo.AccountTest.pick;
import static com.calrefen.pinhuo.AccountTest.text;
import static com.calrefen.pinhuo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import backend.FreightServer;
import backend.User;
import backend.UserActions;

/** My bank cards — list, add, edit, delete. */
@RunWith(AppTestRunner.class)
public class BankCardTest {

	@Before
	public void server() {
		FreightServer.ensureStarted();
	}

	/** the rows of one of the two lists (debit: linear_addchuxu, credit: linear_addxinyong) as "bank|descri" */
	static String rows(Activity a, int list) {
		StringBuilder sb = new StringBuilder();
		// Each list holds one inner LinearLayout of rows at child 0; if it has none yet, the
		// result is an empty string, which the tests read as "not loaded yet" or "no cards".
		LinearLayout rows = (LinearLayout) ((LinearLayout) a.findViewById(list)).getChildAt(0);
		for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// For example, an ICBC debit card 6222020200112233445 for 王五 reads as 中国工商银行|尾号233445
			// 王五; using the last six digits.
			sb.append(((TextView) row.findViewById(R.id.tv_name)).getText()).append('|')
					.append(((TextView) row.findViewById(R.id.tv_descri)).getText()).append(';');
		}
		return sb.toString();
	}

	static Map<String, Object> card(User u, String bankCode, String cardNumber, String type, String name) {
		// Map.of is immutable, so its entries are copied into a HashMap; the map returned is the
		// one stored in u.cards, and cardIsEdited reads edits back through it.
		Map<String, Object> c = new HashMap<>(Map.of("bankCode", bankCode, "bankAddress", "北京分行", "cardNumber", cardNumber,
				"type", type, "name", name, "userid", u.userid));
		u.cards.add(c);
		return c;
	}

	/** the user reads the newest MessageBox dialog, then taps 确定 (taps within 0.5 s of the last are dropped) */
	static void ok() {
		// The clock is moved one second first, because a tap within 0.5 s of the previous one is
		// dropped and the confirm would be ignored; idling then runs what the tap posts.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialog_queding).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void debitAndCreditCardsAreListedApart() {
		MainActivity main = login();
		User u = UserActions.users.get(MapApplication.username);
		// Type "1" is listed under linear_addchuxu (debit) and type "2" under linear_addxinyong
		// (credit).
		card(u, "ICBC", "6222020200112233445", "1", "王五");
		card(u, "CMB", "4392250012345678", "2", "王五");
		click(main, R.id.tv_credit);
		MyCreditActivity my = next(main, MyCreditActivity.class);
		await(() -> !rows(my, R.id.linear_addchuxu).isEmpty());
		assertEquals("中国工商银行|尾号233445 王五;", rows(my, R.id.linear_addchuxu));
		assertEquals("招商银行|尾号345678 王五;", rows(my, R.id.linear_addxinyong));
	}

	@Test
	public void cardIsAddedWithPickedTypeAndBank() {
		MainActivity main = login();
		click(main, R.id.tv_credit);
		MyCreditActivity my = next(main, MyCreditActivity.class);
		click(my, R.id.btnCreateTrack);
		AddCreditActivity add = next(my, AddCreditActivity.class);
		click(add, R.id.tv_creditstate);
		// Picker row 0 is 储蓄卡, and bank row 0 is 中国工商银行, saved as ICBC.
		pick(add, next(add, SelectTypeActivity.class), R.id.listview, 0);
		assertEquals("储蓄卡", text(add, R.id.tv_creditstate));
		click(add, R.id.tv_credit);
		pick(add, next(add, sc_SelectBankActivity.class), R.id.bankList, 0);
		assertEquals("中国工商银行", text(add, R.id.tv_credit));
		type(add, R.id.et_bankaddress, "北京海淀支行");
		type(add, R.id.et_name, "王五");
		type(add, R.id.et_cardnumber, "6222020200112233445");
		// The card-number field groups digits by four as they are typed, while the saved number
		// has no spaces.
		assertEquals("6222 0202 0011 2233 445", text(add, R.id.et_cardnumber));
		click(add, R.id.btn_keep);
		await(() -> "恭喜你，添加成功！".equals(dialogMessage()));
		ok();
		assertTrue(add.isFinishing());
		// The add screen's result is passed back so MyCreditActivity reloads its lists.
		shadowOf(my).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		await(() -> rows(my, R.id.linear_addchuxu).equals("中国工商银行|尾号233445 王五;"));

		List<Map<String, Object>> cards = UserActions.users.get(MapApplication.username).cards;
		assertEquals(1, cards.size());
		// The saved card must match these seven keys exactly, so any extra or missing field fails
		// the test.
		assertEquals(Map.of("bankCode", "ICBC", "bankAddress", "北京海淀支行", "cardNumber", "6222020200112233445",
				"type", "1", "name", "王五", "userid", MapApplication.userinfo.getUserid()), cards.get(0));
	}

	@Test
	public void cardIsEdited() {
		MainActivity main = login();
		User u = UserActions.users.get(MapApplication.username);
		Map<String, Object> c = card(u, "ICBC", "6222020200112233445", "1", "王五");
		click(main, R.id.tv_credit);
		MyCreditActivity my = next(main, MyCreditActivity.class);
		await(() -> !rows(my, R.id.linear_addchuxu).isEmpty());
		LinearLayout rows = (LinearLayout) ((LinearLayout) my.findViewById(R.id.linear_addchuxu)).getChildAt(0);
		rows.getChildAt(0).findViewById(R.id.infoLayout).performClick();
		EditIdCardActivity edit = next(my, EditIdCardActivity.class);
		assertEquals("中国工商银行", text(edit, R.id.tv_credit));
		assertEquals("储蓄卡", text(edit, R.id.tv_creditstate));
		assertEquals("6222 0202 0011 2233 445", text(edit, R.id.et_cardnumber));
		assertEquals("王五", text(edit, R.id.et_name));

		click(edit, R.id.tv_creditstate);
		// Type row 1 is credit and bank row 6 gives CMB (招商银行), so the card moves from the debit
		// list to the credit list.
		pick(edit, next(edit, SelectTypeActivity.class), R.id.listview, 1);
		click(edit, R.id.tv_credit);
		pick(edit, next(edit, sc_SelectBankActivity.class), R.id.bankList, 6);
		type(edit, R.id.et_cardnumber, "4392250012345678");
		click(edit, R.id.btn_keep);
		await(() -> "恭喜你，修改成功！".equals(dialogMessage()));
		ok();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// Only RESULT_OK, with no data, is passed back; that alone triggers the reload.
		shadowOf(my).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
		await(() -> rows(my, R.id.linear_addchuxu).isEmpty());
		assertEquals("招商银行|尾号345678 王五;", rows(my, R.id.linear_addxinyong));
		assertEquals("CMB", c.get("bankCode"));
		assertEquals("4392250012345678", c.get("cardNumber"));
		assertEquals("2", c.get("type"));
	}

	@Test
	public void cardIsDeletedAfterConfirming() {
		MainActivity main = login();
		User u = UserActions.users.get(MapApplication.username);
		card(u, "ICBC", "6222020200112233445", "1", "王五");
		click(main, R.id.tv_credit);
		MyCreditActivity my = next(main, MyCreditActivity.class);
		await(() -> !rows(my, R.id.linear_addchuxu).isEmpty());
		LinearLayout rows = (LinearLayout) ((LinearLayout) my.findViewById(R.id.linear_addchuxu)).getChildAt(0);
		rows.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		// The confirm message names the card by its last six digits and holder.
		assertEquals("您确定要删除尾号233445 王五吗？", dialogMessage());
		ok();
		await(() -> "已成功删除！".equals(dialogMessage()));
		assertEquals("", rows(my, R.id.linear_addchuxu));
		assertTrue(u.cards.isEmpty());
	}

	@Test
	public void cardFormNeedsEveryField() {
		login();
		AddCreditActivity add = Robolectric.buildActivity(AddCreditActivity.class).setup().get();
		// The first save has nothing filled in; the later one has everything except the bank.
		click(add, R.id.btn_keep);
		click(add, R.id.tv_creditstate);
		pick(add, next(add, SelectTypeActivity.class), R.id.listview, 1);
		type(add, R.id.et_bankaddress, "北京海淀支行");
		type(add, R.id.et_name, "王五");
		type(add, R.id.et_cardnumber, "4392250012345678");
		// no bank picked yet
		click(add, R.id.btn_keep);
		// Without a bank nothing is started, no dialog appears, no card is stored and the form
		// stays open.
		assertNull(shadowOf(add).getNextStartedActivity());
		assertNull(dialogMessage());
		assertTrue(UserActions.users.get(MapApplication.username).cards.isEmpty());
		assertFalse(add.isFinishing());
	}
}
