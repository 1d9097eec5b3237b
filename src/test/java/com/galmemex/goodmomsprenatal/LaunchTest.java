package com.galmemex.goodmomsprenatal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Device {
	@Test
	public void noticeAfterLoadingOpensListAndCanBeSkipped() {
		GoodMomsPrenatal first = Robolectric.buildActivity(GoodMomsPrenatal.class).setup().get();
		idleFor(2500);
		assertNull(ShadowDialog.getLatestDialog());
		idleFor(100);
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals(app.getText(R.string.dialog_title_warn), shadowOf(notice).getTitle());
		((CheckBox) notice.findViewById(R.id.network_notview)).setChecked(true);
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(MP3ListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(first.isFinishing());

		ShadowDialog.reset();
		GoodMomsPrenatal second = Robolectric.buildActivity(GoodMomsPrenatal.class).setup().get();
		idleFor(2600);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(MP3ListActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertFalse(notice.isShowing());
	}

	@Test
	public void resourcesCarryTheIdsOfRJava() throws Exception {
		int checked = 0;
		for (Class<?> type : R.class.getClasses())
			for (java.lang.reflect.Field field : type.getFields())
				if (field.getType() == int.class && type != R.styleable.class) {
					int id = app.getResources().getIdentifier(field.getName(), type.getSimpleName(), app.getPackageName());
					if (id != 0) {
						assertEquals(field.getName(), field.getInt(null), id);
						checked++;
					}
				}
		assertTrue(checked > 150);
	}
}
