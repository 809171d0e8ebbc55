package com.synotra.paintpro;
import android.app.Dialog;
import android.graphics.*;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
public class TmpShotTest extends PaintProHarness {
	@Test public void shot() throws Exception {
		launch(); stroke(100); click(R.id.color);
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b)); FileOutputStream o = new FileOutputStream("/tmp/picker.png"); b.compress(Bitmap.CompressFormat.PNG,100,o); o.close();
		View s = activity.getWindow().getDecorView();
		b = Bitmap.createBitmap(s.getWidth(), s.getHeight(), Bitmap.Config.ARGB_8888);
		s.draw(new Canvas(b)); o = new FileOutputStream("/tmp/main.png"); b.compress(Bitmap.CompressFormat.PNG,100,o); o.close();
	}
}
