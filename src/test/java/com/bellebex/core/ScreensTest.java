package com.bellebex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** A tool screen as a caller of the library writes one. */
    public static class Tool extends BellebexActivity {
        static String[] extra;
        static boolean fails;

        @Override protected String screenTitle() { return "أداة"; }

        @Override protected void build() {
            addSection("قسم");
            addCard().addView(Ui.tv(this, "محتوى", 14, -724762, false));
        }

        @Override protected String[] selfCheckExtra() {
            if (fails) throw new IllegalStateException();
            return extra;
        }
    }

    private static ViewGroup root(Activity a) {
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static LinearLayout body(Activity a) {
        for (int i = 0; ; i++) {
            View v = root(a).getChildAt(i);
            if (v instanceof ScrollView) return (LinearLayout) ((ScrollView) v).getChildAt(0);
        }
    }

    private static String text(View v) { return ((TextView) v).getText().toString(); }

    private static View lastChild(ViewGroup g) { return g.getChildAt(g.getChildCount() - 1); }

    /** {name, badge, detail} of the self-check card at index i. */
    private static String[] card(SelfCheckActivity a, int i) {
        ViewGroup c = (ViewGroup) body(a).getChildAt(i), top = (ViewGroup) c.getChildAt(0);
        return new String[]{text(top.getChildAt(0)), text(top.getChildAt(1)), text(c.getChildAt(1))};
    }

    private static SelfCheckActivity openSelfCheck(Tool tool) {
        lastChild(body(tool)).performClick();
        Intent sent = shadowOf(tool).getNextStartedActivity();
        assertEquals(SelfCheckActivity.class.getName(), sent.getComponent().getClassName());
        return Robolectric.buildActivity(SelfCheckActivity.class, sent).setup().get();
    }

    @Test public void toolScreenFrame() {
        Tool t = Robolectric.buildActivity(Tool.class).setup().get();
        assertEquals(View.LAYOUT_DIRECTION_RTL, root(t).getLayoutDirection());
        ViewGroup header = (ViewGroup) root(t).getChildAt(0);
        assertNotNull(((ImageView) header.getChildAt(0)).getDrawable());
        assertEquals("أداة", text(header.getChildAt(1)));

        LinearLayout body = body(t);
        assertEquals("قسم", text(body.getChildAt(0)));
        assertEquals("محتوى", text(((ViewGroup) body.getChildAt(1)).getChildAt(0)));
        assertEquals("فحص ذاتي", text(lastChild(body)));
    }

    @Test public void selfCheckButtonPassesToolResult() {
        Tool.extra = new String[]{"x", "1", "d"};
        Tool.fails = false;
        SelfCheckActivity s = openSelfCheck(Robolectric.buildActivity(Tool.class).setup().get());
        assertEquals(5, body(s).getChildCount());
        String[] tool = card(s, 1);
        assertEquals("x", tool[0]);
        assertEquals("نجح", tool[1]);
        assertEquals("d", tool[2]);

        Tool.fails = true;
        s = openSelfCheck(Robolectric.buildActivity(Tool.class).setup().get());
        assertEquals(4, body(s).getChildCount());
        assertEquals("الإشعار", card(s, 1)[0]);
    }

    @Test public void selfCheckScreen() {
        SelfCheckActivity s = Robolectric.buildActivity(SelfCheckActivity.class).setup().get();
        TextView summary = (TextView) root(s).getChildAt(1);
        View rerun = lastChild(root(s));
        assertEquals(4, body(s).getChildCount());
        assertEquals("نجح", card(s, 0)[1]);
        assertEquals("فشل", card(s, 2)[1]);
        assertEquals("نجح", card(s, 3)[1]);
        assertEquals("صفر إنترنت", card(s, 3)[0]);
        assertEquals("2 من 4 نجحت · فيه حاجة محتاجة مراجعة", summary.getText().toString());
        assertEquals(-1748149, summary.getCurrentTextColor());

        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.example.share";
        share.activityInfo.name = "Share";
        Intent probe = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(s.getPackageManager()).addResolveInfoForIntent(probe, share);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        rerun.performClick();
        assertEquals(4, body(s).getChildCount());
        assertEquals("نجح", card(s, 2)[1]);
        assertEquals("1 تطبيق على الجهاز يقدر يشارك النص", card(s, 2)[2]);
        assertEquals("4 من 4 نجحت · كل حاجة تمام", summary.getText().toString());
        assertEquals(-12601008, summary.getCurrentTextColor());

        ((ViewGroup) root(s).getChildAt(0)).getChildAt(2).performClick();
        assertTrue(s.isFinishing());
    }
}
