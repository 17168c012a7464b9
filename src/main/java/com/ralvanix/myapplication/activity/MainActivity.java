/*
 * Hosts five screens in one container area and switches between them from a bottom navigation bar.
 * Each fragment is created and added under its tag "1" to "5" only the first time its item is
 * picked. After that it is hidden and shown rather than replaced, so it keeps its views and state.
 * now_fg holds the visible fragment and the fg_flag fields record which fragments exist; onCreate
 * sets now_fg before attaching the listener because every switch hides it first. The back key is
 * intercepted so that a second press within two seconds sends the user to the home screen.
 */
package com.ralvanix.myapplication.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.fragment.main.CenterFragment;
import com.ralvanix.myapplication.fragment.main.FreshFragment;
import com.ralvanix.myapplication.fragment.main.HktalkFragment;
import com.ralvanix.myapplication.fragment.main.PostFragment;
import com.ralvanix.myapplication.fragment.main.TranslateFragment;
import com.ralvanix.myapplication.widget.BottomNavigationViewHelper;

public class MainActivity extends AppCompatActivity {

	private Fragment now_fg;
	private FragmentManager fm = getFragmentManager();
	private PostFragment f1;
	private TranslateFragment f2;
	private HktalkFragment f3;
	private FreshFragment f4;
	private CenterFragment f5;

	/**
	 * Each flag is 1 once the matching fragment has been added and 0 before; the first four rely
	 * on the Java default of 0.
	 */
	private int fg_flag1;
	private int fg_flag2;
	private int fg_flag3;
	private int fg_flag4;
	private int fg_flag5 = 0;

	/**
	 * Time in milliseconds of the last back press that showed the hint; starting at 0 makes the
	 * first press always show it.
	 */
	private long exitTime = 0;
	
	private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
		@Override
		public boolean onNavigationItemSelected(@NonNull MenuItem item) {
			FragmentTransaction transaction = fm.beginTransaction();
			// Hiding first and showing the chosen fragment in the same transaction also covers
			// picking the current item again: it is hidden and shown back, so it stays visible.
			transaction.hide(now_fg);
			switch (item.getItemId()) {
				case R.id.navigation_post: {
					if (fg_flag1 == 0) {
						f1 = new PostFragment();
						// The tag is what onCreate uses to find this fragment again after the
						// activity is recreated.
						transaction.add(R.id.fragment_area, f1, "1");
						fg_flag1 = 1;
					} else {
						transaction.show(f1);
					}
					now_fg = f1;
					break;
				}
				case R.id.navigation_trans: {
					if (fg_flag2 == 0) {
						f2 = new TranslateFragment();
						transaction.add(R.id.fragment_area, f2, "2");
						fg_flag2 = 1;
					} else {
						transaction.show(f2);
					}
					now_fg = f2;
					break;
				}
				case R.id.navigation_hktalk: {
					if (fg_flag3 == 0) {
						f3 = new HktalkFragment();
						transaction.add(R.id.fragment_area, f3, "3");
						fg_flag3 = 1;
					} else {
						transaction.show(f3);
					}
					now_fg = f3;
					break;
				}
				case R.id.navigation_fresh: {
					if (fg_flag4 == 0) {
						f4 = new FreshFragment();
						transaction.add(R.id.fragment_area, f4, "4");
						fg_flag4 = 1;
					} else {
						transaction.show(f4);
					}
					now_fg = f4;
					break;
				}
				case R.id.navigation_center: {
					if (fg_flag5 == 0) {
						f5 = new CenterFragment();
						transaction.add(R.id.fragment_area, f5, "5");
						fg_flag5 = 1;
					} else {
						transaction.show(f5);
					}
					now_fg = f5;
					break;
				}
			}
			transaction.commit();
			return true;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_main);

		if (savedInstanceState == null) {
			FragmentTransaction first = fm.beginTransaction();
			f1 = new PostFragment();
			now_fg = f1;
			fg_flag1 = 1;
			first.add(R.id.fragment_area, f1, "1");
			first.commit();
		} else {
			// Recreated: the fragments come back from the saved state under their tags, the
			// current one not hidden, so they are taken up again instead of added anew.
			f1 = (PostFragment) fm.findFragmentByTag("1");
			f2 = (TranslateFragment) fm.findFragmentByTag("2");
			f3 = (HktalkFragment) fm.findFragmentByTag("3");
			f4 = (FreshFragment) fm.findFragmentByTag("4");
			f5 = (CenterFragment) fm.findFragmentByTag("5");
			fg_flag1 = 1;
			fg_flag2 = f2 == null ? 0 : 1;
			fg_flag3 = f3 == null ? 0 : 1;
			fg_flag4 = f4 == null ? 0 : 1;
			fg_flag5 = f5 == null ? 0 : 1;
			// Only one fragment is left visible at a time, so the one not hidden is the current
			// screen; if none is found, now_fg stays null.
			for (Fragment fg : new Fragment[]{f1, f2, f3, f4, f5}) {
				if (fg != null && !fg.isHidden()) {
					now_fg = fg;
				}
			}
		}

		BottomNavigationView navigation = findViewById(R.id.navigation);
		BottomNavigationViewHelper.disableShiftMode(navigation);

		navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press, or any press more than 2000 ms after the last hint, shows a toast and
		// records the time. For example, presses at 10000 ms and 11500 ms differ by 1500, so the
		// second opens the home screen. The activity is not finished, and returning true keeps the
		// default back action from running.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				// The message asks the user to press once more to exit.
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
