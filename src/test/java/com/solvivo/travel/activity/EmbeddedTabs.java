package com.solvivo.travel.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test harness for the main tab screen (TabActivity + TabHost with one activity per tab).
 * Robolectric's own TabActivity/TabHost shadows hand out a detached TabHost that hosts nothing,
 * and the real LocalActivityManager needs a device ActivityThread. These shadows let the real
 * TabActivity and TabHost code run, and start each tab's activity through Robolectric, with the
 * tab screen as its parent. Use with {@code @Config(shadows = { EmbeddedTabs.RealTabActivity.class,
 * EmbeddedTabs.RealTabHost.class, EmbeddedTabs.RealTabSpec.class, EmbeddedTabs.TabActivityManager.class })}.
 */
public final class EmbeddedTabs {

	private EmbeddedTabs() {
	}

	/** Lets the real TabActivity run (getTabHost answers the TabHost of the layout). */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	/** Lets the real TabHost run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** Lets the real TabSpec run. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Starts the tab activities through Robolectric, keeps them by tab id. */
	@Implements(LocalActivityManager.class)
	public static class TabActivityManager {

		@RealObject
		private LocalActivityManager real;
		private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> c = started.get(id);
			if (c == null) {
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				Class<? extends Activity> cls;
				try {
					cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				c = Robolectric.buildActivity(cls, intent);
				// the tab screen is the parent, as for an activity of a LocalActivityManager
				Shadows.shadowOf(c.get()).setParent(parent);
				started.put(id, c);
				currentId = id;
				c.create();
				// attach (in create) clears the field that finish() hands on to the parent
				ReflectionHelpers.setField(Activity.class, c.get(), "mParent", parent);
				// not made visible on its own: the tab host shows its window's decor view
				c.start().postCreate(null).resume();
			} else if (!id.equals(currentId)) {
				currentId = id;
				c.get().onWindowFocusChanged(true);
			}
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return currentId == null ? null : started.get(currentId).get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = started.get(id);
			return c == null ? null : c.get();
		}
	}
}
