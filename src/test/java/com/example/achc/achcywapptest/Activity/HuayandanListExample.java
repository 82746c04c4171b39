package com.example.achc.achcywapptest.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.achc.achcywapptest.R;
import com.example.achc.achcywapptest.utils.F;
import com.example.achc.achcywapptest.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: does the host's part for the 化验单 list. It sets F.khname and F.radiobutton as the
 * query screen would, launches HuayandanListActivity under Robolectric with the JSON file's text
 * in the "s" extra, prints what the screen shows and saves it as target/huayandan_list.png.
 * <p>
 * mvn test -Dtest=HuayandanListExample -Djson=FILE [-Dkhname=NAME] [-Dradiobutton=TEXT]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HuayandanListExample {

    @Test
    public void show() throws Exception {
        F.khname = System.getProperty("khname", "");
        F.radiobutton = System.getProperty("radiobutton", RuntimeEnvironment.getApplication().getString(R.string.bydate));
        HuayandanListActivity activity = launch(new String(Files.readAllBytes(Paths.get(System.getProperty("json"))), "UTF-8"));

        System.out.println(text(activity.findViewById(R.id.toolbar_title)));
        System.out.println(text(activity.findViewById(R.id.tv_custnameorder)));
        System.out.println(text(activity.findViewById(R.id.title1)) + "|" + text(activity.findViewById(R.id.title2)));
        for (String row : rows((XListView) activity.findViewById(R.id.tv_orderlist))) {
            System.out.println(row);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/huayandan_list.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static HuayandanListActivity launch(String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuayandanListActivity.class).putExtra("s", json);
        return Robolectric.buildActivity(HuayandanListActivity.class, intent).setup().get();
    }

    /** Each row of the list as the texts of its views, joined by "|". */
    static List<String> rows(XListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            texts.add(text(((ViewGroup) view).getChildAt(i)));
        }
        return String.join("|", texts);
    }
}
