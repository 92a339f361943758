/*
 * A vertical LinearLayout that pages through items: it splits them into pages of a fixed size and
 * stacks a ViewFlipper_extendView holding the pages above a ViewFlipperBottom_extendView of page
 * dots. The two stay in step through the flipper's page callback, which calls showNext or
 * showPrevious on the dots. Item taps are passed on to the listener given to setListener. Three
 * init overloads take resource ids, image URLs, or URLs with names and prices.
 */
package txke.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

import txke.listener.OnBottomPageListener;
import txke.listener.OnClickViewFlipperListener;

public class PageSlide_extendView extends LinearLayout{
	
	/**
	 * Both stay -1 until an init call gets a non-empty input.
	 */
	private int m_imgNum = -1;
	private int m_pageNum = -1;
	private ViewFlipper_extendView vf;
	private ViewFlipperBottom_extendView vfb;
	private Context m_context = null;
	private OnClickViewFlipperListener m_listener;
	public PageSlide_extendView(Context context) {
		super(context);
		this.setStaticTransformationsEnabled(true);
		m_context = context;		
	}

	public PageSlide_extendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setStaticTransformationsEnabled(true);
		m_context = context;
	}
	
	public void setListener(OnClickViewFlipperListener mListener) {
		this.m_listener = mListener;
	}
	
	/**
	 * Uses a fixed page size of 3, so 7 ids gives 7%3=1 and 7/3+1 = 3 pages. Unlike the list
	 * overloads, it neither clears earlier children nor leaves out the dots for a single page.
	 */
	public void init(int[] imageIds){
		setOrientation(LinearLayout.VERTICAL);		
		m_imgNum = imageIds.length;
		if(m_imgNum>0){
			/*获取page总数*/
			if(m_imgNum%3 == 0){
				m_pageNum = m_imgNum/3;
			}else{
				m_pageNum = m_imgNum/3+1;
			}
			/*page控制*/
			vf = new ViewFlipper_extendView(m_context);
			vf.init(imageIds, m_imgNum, m_pageNum);
			vfb = new ViewFlipperBottom_extendView(m_context);
			vfb.init(m_pageNum);
			addView(vf);
			addView(vfb);
			
			vf.setOnClickListen(new OnClickViewFlipperListener() {
				@Override
				public void onClickListener(int id) {
					// Not null-checked here, so setListener must run before the first tap.
					m_listener.onClickListener(id);//响应外部单击点击事件
				}
			});
			
			/*设置监听*/	
			vf.setOnPageListen(new OnBottomPageListener() {
				@Override
				public void onButtonPageListener(boolean which) {
					// true means the flipper moved forward, so the dots advance. false moves them
					// back.
					if(which){
						vfb.showNext();
					}else{
						vfb.showPrevious();
					}
				}
			});
		}
	}
	
	/**
	 * mflag is the number of items per page and must be non-zero, or the modulo throws. For
	 * example, 10 URLs with mflag 4 gives 10/4+1 = 3 pages. With an empty list the old children
	 * are still removed and nothing is added.
	 */
	public void init(List<String> listImgUrl,int mflag){
		this.removeAllViews();
		setOrientation(LinearLayout.VERTICAL);
		vf = new ViewFlipper_extendView(m_context);
		vfb = new ViewFlipperBottom_extendView(m_context);
		m_imgNum = listImgUrl.size();
		if(m_imgNum>0){
			/*获取page总数*/
			if(m_imgNum%mflag == 0){
				m_pageNum = m_imgNum/mflag;
			}else{
				m_pageNum = m_imgNum/mflag+1;
			}
			/*page控制*/
			vf.init(listImgUrl, mflag);
			vfb.init(m_pageNum);
			
			addView(vf);
			// With one page the dot row is built but not added, and the page callback still calls
			// it.
			if(m_pageNum > 1){
				addView(vfb);
			}
			
			vf.setOnClickListen(new OnClickViewFlipperListener() {
				@Override
				public void onClickListener(int id) {
					if(m_listener != null){
						m_listener.onClickListener(id);//响应外部单击点击事件
					}	
				}
			});
			
			/*设置监听*/
			vf.setOnPageListen(new OnBottomPageListener() {
				
				@Override
				public void onButtonPageListener(boolean which) {
					if (which) {
						vfb.showNext();
					} else {
						vfb.showPrevious();
					}
				}
			});
		}
	}

	/**
	 * Same flow as the URL overload. The name and price lists are handed to the flipper together
	 * with the URLs.
	 */
	public void init(List<String> listImgUrl,List<String> listProName,List<String> listPrice,int mflag){
		this.removeAllViews();
		setOrientation(LinearLayout.VERTICAL);
		vf = new ViewFlipper_extendView(m_context);
		vfb = new ViewFlipperBottom_extendView(m_context);
		m_imgNum = listImgUrl.size();
		if(m_imgNum>0){
			/*获取page总数*/
			if(m_imgNum%mflag == 0){
				m_pageNum = m_imgNum/mflag;
			}else{
				m_pageNum = m_imgNum/mflag+1;
			}
		
			/*page控制*/
			vf.init(listImgUrl, listProName, listPrice, mflag);
			vfb.init(m_pageNum);
			
			addView(vf);
			if(m_pageNum > 1){
				addView(vfb);
			}
			
			vf.setOnClickListen(new OnClickViewFlipperListener() {
				@Override
				public void onClickListener(int id) {
					if(m_listener != null){
						m_listener.onClickListener(id);//响应外部单击点击事件
					}	
				}
			});
			
			/*设置监听*/
			vf.setOnPageListen(new OnBottomPageListener() {
				
				@Override
				public void onButtonPageListener(boolean which) {
					if (which) {
						vfb.showNext();
					} else {
						vfb.showPrevious();
					}
				}
			});
		}
	}
	
	
	
	/**
	 * Returns the flipper from the latest init call. It is null if no init has run, or if only the
	 * id overload ran with an empty array.
	 */
	public ViewFlipper_extendView getVf() {
		return vf;
	}

	public void setVf(ViewFlipper_extendView vf) {
		this.vf = vf;
	}
}
