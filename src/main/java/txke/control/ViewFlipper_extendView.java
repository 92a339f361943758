/*
 * A horizontally paged image strip built on ViewFlipper: one of the init overloads fills it with
 * pages, each a horizontal LinearLayout holding a fixed number of image cells, and each page is
 * added as one flipper child. Images come either from drawable resource IDs or from URLs fetched
 * through RemoteResRefresh.getpic, optionally with price and tag text under each picture. Every
 * cell forwards touches to the shared gestureDetector, whose fling handler flips pages with slide
 * animations and reports the direction to the page listener; taps report the cell's overall index
 * to the click listener. Listeners should be set before the user interacts, and
 * notifyDataSetChanged only makes sense after a URL-based init has stored m_urls and filled
 * imageView.
 */
package txke.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.util.List;

import txke.engine.RemoteResRefresh;
import txke.listener.OnBottomPageListener;
import txke.listener.OnClickViewFlipperListener;
import txke.tools.UiUtils;

import belronor.activity.R;

public class ViewFlipper_extendView extends ViewFlipper {
	private ImageView[] imageView;
	private LinearLayout[] linearLayout;
	private LinearLayout[] lin;
	private TextView[] txt_prices;
	private TextView[] txt_tags;
	private View[] Layouts;
	private Context m_context = null;
	private float animWidth;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private OnClickViewFlipperListener onClickListen;
	private OnBottomPageListener onPageListen;
	/**
	 * Kept by the URL-based init overloads so notifyDataSetChanged can refetch the same pictures
	 * later.
	 */
	private List<String> m_urls;

	public ViewFlipper_extendView(Context context) {
		super(context);
		m_context = context;
	}

	public ViewFlipper_extendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
	}

	public void setOnClickListen(OnClickViewFlipperListener onClickListen) {
		this.onClickListen = onClickListen;
	}

	public void setOnPageListen(OnBottomPageListener onPageListen) {
		this.onPageListen = onPageListen;
	}

	/**
	 * Places three images per page; the caller must pass an m_pageNum that matches m_imgNum, e.g.
	 * 7 images need 3 pages, because the page loop indexes imageView directly without checking
	 * bounds.
	 */
	public void init(int[] imageIds, int m_imgNum,int m_pageNum) {
		linearLayout = new LinearLayout[m_pageNum];

		imageView = new ImageView[m_imgNum];
		for (int i = 0; i < m_imgNum; i++) {
			// Captured copy of the loop counter so each click reports its own image's index.
			final int index=i;
			imageView[i] = new ImageView(m_context);
			imageView[i].setImageResource(imageIds[i]);
			// 设置布局 wrap_content(按照图片大小来显示) 等比例
			imageView[i].setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			imageView[i].setPadding(10, 2, 10, 2);
			imageView[i].setFocusable(true);
			imageView[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView[i].setBackgroundResource(R.drawable.btn_viewflipper_selector);

			imageView[i].setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gestureDetector.onTouchEvent(event);
					// Returning false lets the touch continue to the normal click handling while
					// the detector still sees it for fling detection.
					return false;
				}
			});
			
			imageView[i].setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// A translucent tint marks the focused image; losing focus restores the
						// selector drawable.
						v.setBackgroundColor(0x22ff0000);
					} else {
						v.setBackgroundResource(R.drawable.btn_viewflipper_selector);
					}
				}
			});

			imageView[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onClickListen!=null){
						onClickListen.onClickListener(index);
					}
				}
			});
		}
		for (int i = 0; i < m_pageNum; i++) {
			linearLayout[i] = new LinearLayout(m_context);
			linearLayout[i].setOrientation(LinearLayout.HORIZONTAL); // 设置水平排列
			linearLayout[i].setPadding(5, 5, 5, 5);
			// Since i is always below m_pageNum, i % m_pageNum * 3 is just i * 3; only the last
			// page can be partial, holding m_imgNum % 3 images, e.g. 7 images put image 6 alone on
			// page 2.
			if (i == m_pageNum-1) {
				if (m_imgNum%3 == 0) {
					linearLayout[i].addView(imageView[i % m_pageNum * 3]);
					linearLayout[i].addView(imageView[i % m_pageNum * 3 + 1]);
					linearLayout[i].addView(imageView[i % m_pageNum * 3 + 2]);
				} else if (m_imgNum%3 == 1) {
					linearLayout[i].addView(imageView[i % m_pageNum * 3]);
				} else if (m_imgNum%3 == 2) {
					linearLayout[i].addView(imageView[i % m_pageNum * 3]);
					linearLayout[i].addView(imageView[i % m_pageNum * 3 + 1]);
				}
			} else {
				linearLayout[i].addView(imageView[i % m_pageNum * 3]);
				linearLayout[i].addView(imageView[i % m_pageNum * 3 + 1]);
				linearLayout[i].addView(imageView[i % m_pageNum * 3 + 2]);
			}

			addView(linearLayout[i]);
		}

	}
	/**
	 * Page count is the ceiling of urls.size() / pagePicNum, e.g. 7 URLs with 3 per page give 2
	 * full pages plus 1, so 3; an empty list gives 0 pages and adds no children.
	 */
	public void init(List<String> urls,int pagePicNum) {
		m_urls=urls;
		int m_imgNum = urls.size();
		int m_pageNum=0;
		if (m_imgNum>0) {
			if (m_imgNum%pagePicNum==0) {
				m_pageNum=m_imgNum/pagePicNum;
			}else{
				m_pageNum=m_imgNum/pagePicNum+1;
			}
			
		}
		
		linearLayout = new LinearLayout[m_pageNum];
		imageView = new ImageView[m_imgNum];
		Layouts=new View[m_imgNum];

		for (int i = 0; i < m_imgNum; i++) {
					final int index=i;
					LayoutInflater factory = LayoutInflater.from(m_context);

					Layouts[i] = factory.inflate(R.layout.imgwithnowords,null, false);
				
					Layouts[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1f));//Layouts[i]里面装的是一张张图片的布局
					imageView[i] = (ImageView) Layouts[i].findViewById(R.id.iv_pic);//iv_pic是该布局中ImageView的ID
					
					UiUtils.adjustImageView(m_context, imageView[i], 7, 0);

					try {
						// The bitmap is fetched within this call; a null result or IOException
						// leaves the cell's image as the layout defines it, and
						// notifyDataSetChanged can fill it in later.
						Bitmap bmp = RemoteResRefresh.getpic(m_urls.get(i));
						if (bmp != null) {
							imageView[i].setImageBitmap(bmp);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					imageView[i].setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							gestureDetector.onTouchEvent(event);
							return false;
						}
					});

					imageView[i].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onClickListen.onClickListener(index);
						}
					});
		}
		for (int i = 0; i < m_pageNum; i++) {
			linearLayout[i] = new LinearLayout(m_context);
			linearLayout[i].setOrientation(LinearLayout.HORIZONTAL); // 设置水平排列
			linearLayout[i].setPadding(5, 5, 5, 5);
			
			// A full last page takes pagePicNum cells; otherwise the k loop matches the remainder
			// and adds only k cells, e.g. 7 URLs with 3 per page add just Layouts[6] to page 2.
			if (i == m_pageNum-1) {//最后一张来的特殊对待！！！
				if (m_imgNum%pagePicNum == 0) {
					for (int j = 0; j < pagePicNum; j++) {
						linearLayout[i].addView(Layouts[i % m_pageNum * pagePicNum +j]);
					}
				}
				for (int k=1;k<pagePicNum;k++) {
					if(m_imgNum%pagePicNum==k)
						for (int j = 0; j < k; j++) {
							linearLayout[i].addView(Layouts[i % m_pageNum * pagePicNum +j]);
						}
				}
			} else {
				for (int j = 0; j < pagePicNum; j++) {
					linearLayout[i].addView(Layouts[i % m_pageNum * pagePicNum +j]);
				}
			}

			addView(linearLayout[i]);
		}
	}

	/**
	 * Same paging as the two-argument version, but each cell also shows a price and a tag; prices
	 * and tags must have at least urls.size() entries in the same order as urls.
	 */
	public void init(final List<String> urls,final List<String> prices,List<String> tags,int pagePicNum) {
		m_urls=urls;
		
		int m_imgNum = urls.size();
		int m_pageNum=0;
		if (m_imgNum>0) {
			if (m_imgNum%pagePicNum==0) {
				m_pageNum=m_imgNum/pagePicNum;
			}else{
				m_pageNum=m_imgNum/pagePicNum+1;
			}
			
		}		
		linearLayout = new LinearLayout[m_pageNum];
		imageView = new ImageView[m_imgNum];
		// lin, txt_prices and txt_tags are filled only by this overload.
		lin=new LinearLayout[m_imgNum];
		Layouts=new View[m_imgNum];
		txt_prices=new TextView[m_imgNum];
		txt_tags=new TextView[m_imgNum];
		
		for (int i = 0; i < m_imgNum; i++) {
					LayoutInflater factory = LayoutInflater.from(m_context);
					Layouts[i] = factory.inflate(R.layout.img_withwords, null,true);					
					Layouts[i].setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
					
					final int index=i;
					
					imageView[i] = (ImageView) Layouts[i].findViewById(R.id.iv_pic);
					lin[i]=(LinearLayout) Layouts[i].findViewById(R.id.lin);
					
					UiUtils.setLinearLayout(m_context, lin[i]);
					UiUtils.adjustImageView(m_context, imageView[i], 8, 0);
					
					txt_prices[i]=(TextView)Layouts[i].findViewById(R.id.txt_price);
					txt_tags[i]=(TextView)Layouts[i].findViewById(R.id.txt_tag);
					
					txt_prices[i].setText(prices.get(i));
					txt_tags[i].setText(tags.get(i));
					
					try {
						Bitmap bmp = RemoteResRefresh.getpic(m_urls.get(i));
						if (bmp != null) {
							imageView[i].setImageBitmap(bmp);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// Touch and click handling are attached to the inner container found by
					// R.id.lin rather than to the image, so the whole cell including its text
					// reacts.
					lin[i].setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							gestureDetector.onTouchEvent(event);
				
							return false;
						}
					});

					lin[i].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onClickListen.onClickListener(index);
						}
					});
		}
		for (int i = 0; i < m_pageNum; i++) {
			linearLayout[i] = new LinearLayout(m_context);
			linearLayout[i].setOrientation(LinearLayout.HORIZONTAL); // 设置水平排列
			linearLayout[i].setPadding(5, 5, 5, 5);
			
			// Last-page handling matches the URL-only overload: a full page when the remainder is
			// zero, otherwise exactly the remaining cells.
			if (i == m_pageNum-1) {//最后一张来的特殊对待！！！
				if (m_imgNum%pagePicNum == 0) {
					for (int j = 0; j < pagePicNum; j++) {
						linearLayout[i].addView(Layouts[i % m_pageNum * pagePicNum +j]);
					}
				}
				for (int k=1;k<pagePicNum;k++) {
					if(m_imgNum%pagePicNum==k)
						for (int j = 0; j < k; j++) {
							linearLayout[i].addView(Layouts[i % m_pageNum * pagePicNum +j]);
						}
				}
			} else {
				for (int j = 0; j < pagePicNum; j++) {
					linearLayout[i].addView(Layouts[i % m_pageNum * pagePicNum +j]);
				}
			}
			addView(linearLayout[i]);
		}
		
		
	}	
	

	/**
	 * Shared by the flipper itself and every cell's touch listener, so a swipe that starts on an
	 * image still flips pages.
	 */
	final GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.OnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}

				@Override
				public void onShowPress(MotionEvent e) {

				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {

				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					// Animations are rebuilt on every fling from the current width, so they follow
					// size changes after layout; the four slide animations move a page in or out
					// by exactly one flipper width in 300 ms.
					int animTime = 300;
					animWidth = getWidth();
					slideLeftIn = new TranslateAnimation(animWidth, 0, 0, 0);
					slideLeftIn.setDuration(animTime);
					slideLeftOut = new TranslateAnimation(0, -animWidth, 0, 0);
					slideLeftOut.setDuration(animTime);

					slideRightIn = new TranslateAnimation(-animWidth, 0, 0, 0);
					slideRightIn.setDuration(animTime);
					slideRightOut = new TranslateAnimation(0, animWidth, 0, 0);
					slideRightOut.setDuration(animTime);

					try {
						// Only horizontal travel decides the direction, and velocity is merely
						// logged: a finger moving from x 200 to x 150 travels 50 px left, above
						// the 20 px threshold, so the next page slides in from the right.
						if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
							Log.e("huadong", "sudu" + velocityX + "");
							setInAnimation(slideLeftIn);
							setOutAnimation(slideLeftOut);

							setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE
									| ViewGroup.PERSISTENT_SCROLLING_CACHE);
							ViewFlipper_extendView.this.showNext();
							// The boolean tells the page listener the direction, true after
							// showNext and false after showPrevious.
							onPageListen.onButtonPageListener(true);
						} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
							Log.e("huadong", "sudu" + velocityX + "");
							setInAnimation(slideRightIn);
							setOutAnimation(slideRightOut);

							setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE
									| ViewGroup.PERSISTENT_SCROLLING_CACHE);
							// ViewFlipper wraps around, so flipping back from the first page shows
							// the last one.
							ViewFlipper_extendView.this.showPrevious();
							onPageListen.onButtonPageListener(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}

				@Override
				public boolean onDown(MotionEvent e) {

					return true;
				}
			});

	/**
	 * Compared against raw differences of event x coordinates, so it is measured in pixels.
	 */
	private static final int SWIPE_MIN_DISTANCE = 20; // 最小识别为滑动的移动距离

	/**
	 * Always consuming the event keeps the flipper receiving the rest of the gesture, so the
	 * detector sees both the down and the up needed for a fling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("touchViewFlipper", event.toString());
		gestureDetector.onTouchEvent(event);
		return true;
	}
	/**
	 * Refetches every stored URL in order and replaces only those images for which a bitmap comes
	 * back; the first IOException ends the loop, so later images keep their current bitmaps. It
	 * expects imageView to hold at least m_urls.size() entries, which the URL-based init overloads
	 * guarantee.
	 */
	public void notifyDataSetChanged() {
		try {
			if (m_urls!=null&&m_urls.size()>0) {
				for (int i = 0; i < m_urls.size(); i++) {
					Bitmap bmp = RemoteResRefresh.getpic(m_urls.get(i));
					if (bmp != null) {
						imageView[i].setImageBitmap(bmp);
					}
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
