/*
 * Example caller of the library: a tool screen that turns the JPEG files it was started with
 * (extra "jpegs") into one PDF (extra "pdf") and reports the result to the self-check screen.
 */
package com.bellebex.example;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bellebex.core.BellebexActivity;
import com.bellebex.core.JpegPdf;
import com.bellebex.core.Ui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExampleTool extends BellebexActivity {

    static final String CONVERT = "اعمل PDF";

    private String[] result;

    @Override protected String screenTitle() { return "صور إلى PDF"; }

    @Override protected void build() {
        final String[] paths = getIntent().getStringArrayExtra("jpegs");
        final File out = new File(getIntent().getStringExtra("pdf"));
        addSection("التحويل");
        LinearLayout card = addCard();
        card.addView(Ui.tv(this, paths.length + " ملف ← " + out.getName(), 14, -724762, false));
        TextView go = Ui.button(this, CONVERT, true);
        go.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                List<File> files = new ArrayList<File>();
                for (String p : paths) files.add(new File(p));
                try {
                    int pages = JpegPdf.build(files, out);
                    result = new String[]{"تحويل PDF", pages > 0 ? "1" : "0",
                            pages + " صفحة في " + out.getName()};
                    toast("اتكتبت " + pages + " صفحة");
                } catch (Exception e) {
                    toast("خطأ: " + e.getMessage());
                }
            }
        });
        card.addView(go, Ui.full());
    }

    @Override protected String[] selfCheckExtra() { return result; }
}
