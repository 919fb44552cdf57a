/*
 * Shows the onboarding pages in a ViewPager with a row of indicator dots, and the image on the
 * third page leads into StartActivity. onCreate inflates all three pages up front into listPage,
 * builds one dot per page, and hands the list to MyPagerAdapter, which adds and removes these same
 * views instead of creating new ones. MyPageChangeListener keeps the dots in step with the
 * selected page and blanks them all on the last page.
 */
package com.cynoria.myoface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 
 * 对应于“用户使用引导”界面。
 * 
 **/

public class GuidePageActivity extends Activity {

	TextView[] mTextViewsPoint;
	ViewPager mViewPagerGuide;
	MyPagerAdapter mPagerAdapter;
	ArrayList<View> listPage;
	MyPageChangeListener mPageChangeListener;
	ViewGroup mViewGroupMain;
	ViewGroup mViewGroupPoint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = getLayoutInflater();
		mViewGroupMain = (ViewGroup) inflater.inflate(
				R.layout.activity_guidepage, null);
		listPage = new ArrayList<View>();

		listPage.add(inflater.inflate(R.layout.v1_guidepage_1, null));
		listPage.add(inflater.inflate(R.layout.v1_guidepage_2, null));
		ViewGroup mViewGroupGuidepage3=(ViewGroup)inflater.inflate(R.layout.v1_guidepage_3, null);
		ImageView button=(ImageView)mViewGroupGuidepage3.findViewById(R.id.imageview_loadingpage_main2);
		// Starting StartActivity and then finishing means Back from StartActivity does not return
		// to the guide.
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				Intent it=new Intent(GuidePageActivity.this,StartActivity.class);
				startActivity(it);
				GuidePageActivity.this.finish();
			}
		});
		listPage.add(mViewGroupGuidepage3);

		// 设置底部小点
		mViewGroupMain = (ViewGroup) inflater.inflate(
				R.layout.activity_guidepage, null);

		// The dot array is sized from listPage, so adding a page adds a dot; index 0 starts as
		// current because the pager opens on the first page.
		mTextViewsPoint = new TextView[listPage.size()];
		mViewGroupPoint = (ViewGroup) mViewGroupMain
				.findViewById(R.id.viewGroup_indicator_guide);
		for (int i = 0; i < listPage.size(); i++) {
			TextView textView = new TextView(GuidePageActivity.this);
			textView.setLayoutParams(new ViewGroup.LayoutParams(40, 20));
			textView.setPadding(30, 30, 30, 30);
			mTextViewsPoint[i] = textView;
			if (i == 0) {
				mTextViewsPoint[i]
						.setBackgroundResource(R.drawable.indicator_current);
			} else {
				mTextViewsPoint[i]
						.setBackgroundResource(R.drawable.indicator_default);
			}
			mViewGroupPoint.addView(mTextViewsPoint[i]);
		}

		mViewPagerGuide = (ViewPager) mViewGroupMain
				.findViewById(R.id.viewPager_guide);
		mPagerAdapter = new MyPagerAdapter();
		mViewPagerGuide.setAdapter(mPagerAdapter);
		mPageChangeListener = new MyPageChangeListener();
		mViewPagerGuide.setOnPageChangeListener(mPageChangeListener);
		setContentView(mViewGroupMain);
	}
	class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return listPage.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the cached view so that instantiateItem can add it again when the page comes
			// back into range.
			container.removeView(listPage.get(position));
		}

		@Override
		public void finishUpdate(ViewGroup container) {

			super.finishUpdate(container);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and re-add every page.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(listPage.get(position));

			return listPage.get(position);
		}

	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}


		@Override
		public void onPageSelected(int arg0) {
			// Each dot is set to current and then reset to default unless it is the selected one;
			// with 3 pages and arg0 equal to 1, only the middle dot ends as current.
			for (int i = 0; i < mViewGroupPoint.getChildCount(); i++) {
				mViewGroupPoint.getChildAt(i).setBackgroundResource(
						R.drawable.indicator_current);
				if (arg0 != i) {
					mViewGroupPoint.getChildAt(i).setBackgroundResource(
							R.drawable.indicator_default);
				}
			}

			// 判断是否是最后一页，若是则隐藏底部小点
			if (arg0 == mViewGroupPoint.getChildCount() - 1) {

				// On the last page, index 2 of 3, every dot including the selected one is switched
				// to indicator_nothing, which overrides the loop above.
				for (int i = 0; i < mViewGroupPoint.getChildCount(); i++) {
					mViewGroupPoint.getChildAt(i).setBackgroundResource(
							R.drawable.indicator_nothing);
				}

			}
		}
	}
	/**
	 * @see com.umeng.analytics.MobclickAgent
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * @see com.umeng.analytics.MobclickAgent
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
