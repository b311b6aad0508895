/*
 * Exercises the field shop and the SMS ordering code behind it. Before each test the static order
 * flags are cleared, because they persist across tests, and a fresh field without monsters is
 * started. The shop tests press keys on the field and read Engine's private statics shop and
 * message; the paid test registers an sms connection that accepts every message, and the last two
 * tests call SmsOrder directly.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ShopTest extends EmulatorTestBase {
    static final int DOWN = -2, FIRE = -5, LEFT_SOFT = -6, BACK = -7;
    Engine engine;

    @Before
    public void field() throws Exception {
        SmsOrder.option0Bought = SmsOrder.option11Bought = SmsOrder.option12Bought = false;
        SmsOrder.selectedOption = -1;
        this.engine = startField();
        this.engine.monsters = new Monster[0];
    }

    static Object engineStatic(String name) throws Exception {
        java.lang.reflect.Field field = Engine.class.getDeclaredField(name);
        field.setAccessible(true);
        // The receiver is null because the field is static.
        return field.get(null);
    }

    @Test
    public void theShopOrdersEquipmentAndAnUnpaidOrderStaysLocked() throws Exception {
        press(LEFT_SOFT);
        MenuScreen2 shop = (MenuScreen2) engineStatic("shop");
        assertNotNull(shop);
        int ticks = Engine.ticks;
        // Eight DOWN presses over five entries wrap to 8 mod 5 = 3, and Engine.ticks standing
        // still shows that the field is paused while the shop is open.
        for (int i = 0; i < 8; i++) {
            press(DOWN);
        }
        assertEquals("wraps over five entries", 3, getInt(shop, "cursor"));
        assertEquals("the field waits", ticks, Engine.ticks);
        press(FIRE);
        assertEquals(1, getInt(shop, "phase"));
        // The second phase has two entries, so three DOWN presses end on 3 mod 2 = 1.
        press(DOWN);
        press(DOWN);
        press(DOWN);
        assertEquals(1, getInt(shop, "cursor"));
        press(FIRE);
        assertEquals(1, MenuScreen2.selected);
        assertEquals(3, SmsOrder.selectedOption);
        String text = (String) get(this.engine, "dialogText");
        assertTrue(text.indexOf("玄武铠,天蚕袍,灵虚符") > 0);
        // No sms connection is registered here, so confirming fails: the selection returns to -1,
        // the dialog closes and a failure message is set.
        press(FIRE);
        assertEquals(-1, SmsOrder.selectedOption);
        assertNull(get(this.engine, "dialogText"));
        assertTrue(((String) engineStatic("message")).startsWith("未能开通"));
        // FIRE dismisses the message and BACK returns to the entry list, where FIRE orders option
        // 0; BACK cancels without buying, so the same entry can be chosen again.
        press(FIRE);
        press(BACK);
        assertEquals(0, getInt(shop, "phase"));
        press(FIRE);
        assertEquals("the double bonus is ordered", 0, SmsOrder.selectedOption);
        press(BACK);
        assertEquals(-1, SmsOrder.selectedOption);
        assertFalse(SmsOrder.isOptionBought(0));
        press(FIRE);
        assertEquals("the same entry can be ordered again", 0, SmsOrder.selectedOption);
        press(BACK);
        // Two BACK presses close the shop, after which the field advances again by one tick per
        // frame.
        press(BACK);
        assertNull(engineStatic("shop"));
        step(1);
        assertEquals(ticks + 1, Engine.ticks);
    }

    @Test
    public void aBoughtOptionIsReportedAndTheLevelCapGoesThroughOption12() throws Exception {
        // An option that is already bought is reported with a message instead of being selected.
        SmsOrder.unlockOption(0);
        press(LEFT_SOFT);
        press(FIRE);
        assertEquals("已开通双倍辅助", engineStatic("message"));
        assertEquals(-1, SmsOrder.selectedOption);
        press(FIRE);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(2, SmsOrder.selectedOption);
        press(BACK);
        // Once the hero's level reaches SmsOrder.maxOptions, the third entry orders option 12
        // instead of option 2.
        this.engine.player.level = SmsOrder.maxOptions;
        press(FIRE);
        assertEquals(12, SmsOrder.selectedOption);
        assertTrue(((String) get(this.engine, "dialogText")).startsWith("开启之后所有剧情"));
    }

    @Test
    public void aPaidOrderGivesWhatItsTextPromises() throws Exception {
        final Object sms = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { javax.wireless.messaging.MessageConnection.class, javax.wireless.messaging.TextMessage.class },
                new java.lang.reflect.InvocationHandler() {
                    public Object invoke(Object self, java.lang.reflect.Method method, Object[] args) {
                        // newMessage returns the proxy itself, so it serves as both the connection
                        // and the text message; every other call, sending included, returns null
                        // without throwing, and the order then counts as paid.
                        return method.getName().equals("newMessage") ? self : null;
                    }
                });
        Object paid = new org.microemu.microedition.io.ConnectorAdapter() {
            public javax.microedition.io.Connection open(String name, int mode, boolean timeouts) {
                return (javax.microedition.io.Connection) sms;
            }
        };
        // Registering for the sms scheme makes opening an sms address return the proxy; the
        // finally block removes it so later tests see no connection.
        org.microemu.microedition.ImplFactory.registerGCF("sms", paid);
        try {
            // Entry 1 gives 10000 gold, entry 2 raises the level to 4, and entry 3 adds three
            // items to the bag; each purchase is FIRE to choose, FIRE to confirm and FIRE to
            // dismiss the message, and entry 3 takes one more FIRE to pick the first set in its
            // second phase.
            press(LEFT_SOFT);
            press(DOWN);
            press(FIRE);
            press(FIRE);
            assertEquals("开通成功", engineStatic("message"));
            assertEquals(10000, this.engine.player.gold);
            press(FIRE);
            press(DOWN);
            press(FIRE);
            press(FIRE);
            assertEquals(4, this.engine.player.level);
            press(FIRE);
            press(DOWN);
            press(FIRE);
            press(FIRE);
            press(FIRE);
            assertEquals(3, this.engine.player.bag.size());
            assertTrue(this.engine.player.bag.containsKey("龙神剑") && this.engine.player.bag.containsKey("王者戒"));
        } finally {
            org.microemu.microedition.ImplFactory.unregistedGCF("sms", paid);
        }
    }

    @Test
    public void optionTextsCarryTheirPriceExceptTheFreeRevive() {
        // buildOptionText returns null unless refreshPending is set, so it is set again before
        // each call.
        assertNull(SmsOrder.buildOptionText(1, null));
        SmsOrder.refreshPending = true;
        String gold = SmsOrder.buildOptionText(1, null);
        assertTrue(gold.startsWith("可得到10000金币") && gold.indexOf("#2/元") > 0 && gold.indexOf("#1/条") > 0);
        SmsOrder.refreshPending = true;
        String story = SmsOrder.buildOptionText(11, null);
        assertTrue(story.indexOf("#4/元") > 0 && story.indexOf("#2/条") > 0);
        SmsOrder.refreshPending = true;
        // Option 8 is the free revive with no price until option 11 is bought, after which it
        // carries one.
        assertEquals("原地复活", SmsOrder.buildOptionText(8, null));
        SmsOrder.option11Bought = true;
        SmsOrder.refreshPending = true;
        assertTrue(SmsOrder.buildOptionText(8, null).indexOf("#2/元") > 0);
        // With the first set selected, option 3 lists that set's items.
        MenuScreen2.selected = 0;
        SmsOrder.refreshPending = true;
        assertTrue(SmsOrder.buildOptionText(3, null).indexOf("龙神剑,轩辕盾,王者戒/") > 0);
    }

    @Test
    public void selectingUnlockingAndSendingFollowTheTrackedOptions() {
        // selectOption returns false when it selects, and selecting the same option again changes
        // nothing; for a bought option it returns true and leaves the selection at -1.
        assertFalse(SmsOrder.selectOption(9));
        assertEquals(9, SmsOrder.selectedOption);
        assertFalse("already selected: nothing happens", SmsOrder.selectOption(9));
        SmsOrder.selectedOption = -1;
        SmsOrder.unlockOption(12);
        assertTrue(SmsOrder.isOptionBought(12));
        assertTrue("already bought", SmsOrder.selectOption(12));
        assertEquals(-1, SmsOrder.selectedOption);
        // Unlocking option 0 both activates it and marks it as saved.
        SmsOrder.unlockOption(0);
        assertTrue(SmsOrder.option0Active && SmsOrder.option0Saved);
    }
}
