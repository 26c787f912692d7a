/*
 * The host's part for the example, under Robolectric: starts ExampleTool with -Djpegs=a.jpg,b.jpg
 * and -Dpdf=out.pdf, taps its PDF button, then its self-check button, and prints what each screen
 * shows. It asserts nothing.
 */
package com.bellebex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bellebex.core.SelfCheckActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /** With find null, prints every text under v; else returns the last view whose text is find. */
    private static View show(View v, String find) {
        View found = null;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            if (find == null) System.out.println("  " + t);
            else if (t.equals(find)) found = v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = show(((ViewGroup) v).getChildAt(i), find);
                if (f != null) found = f;
            }
        }
        return found;
    }

    @Test public void run() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ExampleTool.class)
                .putExtra("jpegs", System.getProperty("jpegs", "").split(","))
                .putExtra("pdf", System.getProperty("pdf", "out.pdf"));
        ExampleTool tool = Robolectric.buildActivity(ExampleTool.class, in).setup().get();
        View root = tool.findViewById(android.R.id.content);
        System.out.println("tool screen:");
        show(root, null);
        show(root, ExampleTool.CONVERT).performClick();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        show(root, "فحص ذاتي").performClick();
        Intent sent = shadowOf(tool).getNextStartedActivity();
        SelfCheckActivity check = Robolectric.buildActivity(SelfCheckActivity.class, sent).setup().get();
        System.out.println("self-check screen:");
        show(check.findViewById(android.R.id.content), null);
    }
}
