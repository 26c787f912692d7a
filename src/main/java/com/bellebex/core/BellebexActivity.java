/*
 * Base for the package's screens. onCreate builds a right-to-left column of a header (an optional
 * mark image and the subclass's screenTitle()), a thin divider, a scrolling body and a small
 * footer, then calls the subclass's build() to fill body, then appends a self-check button.
 * Because addSelfCheck runs after build, that button always ends up below whatever the subclass
 * added. The addCard, addSection and toast helpers feed into body, so they are only usable from
 * build() onward.
 */
package com.bellebex.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * خلفية أي شاشة في حزمة أولامي: عمود بخلفية كحلي، رأس صغير فيه العلامة
 * (bellebex_mark) وعنوان الشاشة.
 * تبني الشاشة عناصرها في build() داخل this.body.
 */
public abstract class BellebexActivity extends Activity {

    /**
     * Assigned in onCreate just before build() runs. It is null before that, so any helper that
     * touches it earlier throws a NullPointerException.
     */
    protected LinearLayout body;

    /** عنوان الشاشة (يظهر في الرأس) */
    protected abstract String screenTitle();

    /** بناء محتوى الشاشة — أضف العناصر إلى {@code body} */
    protected abstract void build();

    /**
     * Converts density-independent units to pixels for this activity through Ui.dp. All padding
     * and sizes below go through it.
     */
    protected int dp(float v) { return Ui.dp(this, v); }

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        getWindow().setStatusBarColor(-16053491);
        getWindow().setNavigationBarColor(-16053491);

        LinearLayout root = Ui.col(this);
        root.setBackgroundColor(-16053491);
        root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // رأس التطبيق
        LinearLayout header = Ui.row(this);
        header.setPadding(dp(16), dp(14), dp(16), dp(12));
        // A result of 0 is treated as "not found", so the header simply shows the title without
        // the image.
        int mark = BellebexRes.drawable(this, "bellebex_mark");
        if (mark != 0) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(mark);
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(dp(30), dp(30));
            lp.leftMargin = dp(10);
            header.addView(iv, lp);
        }
        header.addView(Ui.tv(this, screenTitle(), 19, -992886, true));
        header.addView(Ui.grow(this));
        root.addView(header, Ui.full());

        View div = new View(this);
        div.setBackgroundColor(-13948108);
        // The max(1, …) keeps the divider at least one pixel tall even if dp(0.6f) rounds down to
        // 0 on a low-density screen.
        root.addView(div, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(0.6f))));

        ScrollView scroll = new ScrollView(this);
        // Makes body stretch to the full scroll height when its content is shorter than the
        // screen.
        scroll.setFillViewport(true);
        body = Ui.col(this);
        int p = dp(16);
        body.setPadding(p, dp(12), p, dp(24));
        scroll.addView(body, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the scroll all vertical space left after the header,
        // divider and footer, so the footer stays at the bottom.
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // توقيع صغير في الأسفل
        TextView foot = Ui.tv(this, "by ATLAS", 11, -9541022, false);
        foot.setGravity(Gravity.CENTER);
        foot.setPadding(0, dp(8), 0, dp(10));
        root.addView(foot, Ui.full());

        setContentView(root);
        // The order matters. body must exist before build() uses it, and addSelfCheck must come
        // after so the button is last.
        build();
        addSelfCheck();
    }

    /**
     * يضيف زر "فحص ذاتي" أسفل محتوى كل أداة. لو فيه selfCheckExtra()
     * يفتح الفحص ومعاه نتيجة الأداة — أي خطأ في selfCheckExtra() يُتجاهل.
     */
    private void addSelfCheck() {
        final TextView btn = Ui.button(this, "فحص ذاتي", false);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String[] extra = null;
                // Any Throwable from a subclass override is swallowed, leaving extra null, so a
                // failing tool check falls back to the generic self-check.
                try { extra = selfCheckExtra(); } catch (Throwable ignored) {}
                if (extra == null) {
                    SelfCheckActivity.open(BellebexActivity.this, null, false, null);
                } else {
                    // The array must have at least three entries. Only the exact string "1" at
                    // index 1 counts as passed; anything else, including null, is shown as failed.
                    SelfCheckActivity.open(BellebexActivity.this,
                            extra[0], "1".equals(extra[1]), extra[2]);
                }
            }
        });
        body.addView(Ui.spacer(this, 14));
        body.addView(btn, Ui.full());
    }

    /** يُتجاوَز من الأدوات اللي عندها فحص خاص: {اسم، "1" لو نجح، تفاصيل} */
    protected String[] selfCheckExtra() { return null; }

    /** بطاقة داكنة في الجسم + إرجاع حاويتها */
    protected LinearLayout addCard() {
        // Same as addCard(16): the card is appended to body in call order and returned so the
        // caller can fill it.
        LinearLayout c = Ui.card(this, 16);
        body.addView(c);
        return c;
    }

    protected LinearLayout addCard(int radiusDp) {
        LinearLayout c = Ui.card(this, radiusDp);
        body.addView(c);
        return c;
    }

    protected void addSection(String title) {
        body.addView(Ui.sectionTitle(this, title));
    }

    protected void toast(String s) { Ui.toast(this, s); }
}
