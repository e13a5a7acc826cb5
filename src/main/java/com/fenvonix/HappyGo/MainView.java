/*
 * Shows the main menu: a full-view background with three touch regions (start, settings, help)
 * laid out for a 320x480 screen and scaled to the real view size. Pictures, regions and the click
 * sound are set up once, on the first size change. A touch release inside a region plays the
 * click, highlights it, and 250 ms later a Handler message runs the matching action: open the game
 * activity, show the settings dialog, or open the help activity. The owning activity must be
 * assigned to myAct before any action runs, since the actions use it to start activities and to
 * save settings.
 */
package com.fenvonix.HappyGo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

public class MainView extends View {
	
	
	/**
	 * Delays the menu action so the highlight is drawn and seen before the action runs.
	 */
	private RefreshHandler myTimer=new RefreshHandler();
	private Paint myPaint;

	/**
	 * These are in 320x480 reference coordinates; LoadPic scales them in place once, e.g. left 60
	 * on a 640-wide view becomes 120.
	 */
	private Rect rstStart=new Rect(60,218,60+201,218+43);	
	private Rect rstSet=new Rect(60,290,60+201,290+43);	
	private Rect rstHelp=new Rect(60,363,60+201,363+43);	
	public HappyGo myAct;
	
	/**
	 * -1 means nothing is selected; 1, 2 and 3 mean start, settings and help. While it is not -1,
	 * touches are ignored.
	 */
	private int nSel=-1;
	//Setting
	private Dialog SetDlg;
	//背景音乐开关
	public boolean bMusic;
	//音效开关
	public boolean bVol;
	//音效大小
	public int nVol;
	//背景音乐大小
	public int nMusic;
	
	private int nScreenW,nScreenH;
	private Bitmap bitMain;
	private SoundPool mySound;
	private int sndPress;
	/**
	 * Playback volume from 0 to 1, taken as nVol/100, e.g. nVol 75 gives 0.75.
	 */
	private float fVol;	
	/**
	 * Stays true until the first onSizeChanged has loaded the picture and sound.
	 */
	private boolean bLoad;
	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		myPaint=new Paint();		
		bLoad=true;
		myAct=null;
	}
	/*
	 * 显示设置对话框
	 */
	private void ShowSetDlg()
	{
		// Each call builds a fresh dialog from the current field values.
		if(SetDlg!=null)
			SetDlg=null;
		Context mContext = getContext();
		SetDlg=new Dialog(mContext);
		SetDlg.setContentView(R.layout.myset);
		SetDlg.setTitle("游戏设置");
		
		CheckBox chVol=SetDlg.findViewById(R.id.chkVol);
		chVol.setChecked(bVol);
		CheckBox chMusic=SetDlg.findViewById(R.id.chkMusic);
		chMusic.setChecked(bMusic);
		SeekBar seVol=SetDlg.findViewById(R.id.sekVol);
		seVol.setMax(100);
		seVol.setProgress(nVol);
		SeekBar seMusic=SetDlg.findViewById(R.id.sekMusic);
		seMusic.setMax(100);
		seMusic.setProgress(nMusic);
		
		Button btnCancel=SetDlg.findViewById(R.id.btncancel);
		btnCancel.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0)
			{
				SetDlg.cancel();
			}
		});
		Button btnOK=SetDlg.findViewById(R.id.btnok);
		// Copies the controls back into the fields, saves them through myAct, and recomputes fVol
		// so the next click uses the new volume.
		btnOK.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0)
			{
				CheckBox chVol = SetDlg.findViewById(R.id.chkVol);
				bVol = chVol.isChecked();
				CheckBox chMusic = SetDlg.findViewById(R.id.chkMusic);
				bMusic = chMusic.isChecked();
				SeekBar seVol = SetDlg.findViewById(R.id.sekVol);
				nVol=seVol.getProgress();
				SeekBar seMusic = SetDlg.findViewById(R.id.sekMusic);
				nMusic=seMusic.getProgress();
				myAct.SavePara();
				fVol=nVol/100f;
				SetDlg.cancel();
			}
		});
		SetDlg.show();
	}
	/*
	 * 刷新函数
	 */
	private void UpData(int nWhat)
	{
		// Acts on nSel rather than the message code, then resets nSel to -1 so touches are
		// accepted again and the highlight is cleared on redraw.
		if(nSel==1)
		{			
			Intent my = new Intent();
			my.setClass(getContext(), HappyGame.class);			
			myAct.startActivity(my);
		}
		else if(nSel==2)
		{
			ShowSetDlg();
		}
		else if(nSel==3)
		{
			Intent my = new Intent();
			my.setClass(getContext(), HappyHelp.class);			
			myAct.startActivity(my);
		}
		nSel=-1;
		postInvalidate();
	}
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// Before the first size change bitMain is still null, so nothing is drawn.
		if(!bLoad)
		{
			canvas.drawBitmap(bitMain, 0, 0, null);
			//画选中
			if(nSel==1)
			{
				// Alpha 128 gives a half-transparent blue overlay on the chosen region.
				myPaint.setARGB(128,0,0,255);
				canvas.drawRect(rstStart,myPaint);
			}
			else if(nSel==2)
			{
				myPaint.setARGB(128,0,0,255);
				canvas.drawRect(rstSet,myPaint);
			}
			else if(nSel==3)
			{
				myPaint.setARGB(128,0,0,255);
				canvas.drawRect(rstHelp,myPaint);
			}
		}
	}
	private void LoadMusic()
	{
		Context cont=this.getContext();
		fVol=nVol/100f;
		// Up to 6 streams at once, all on the music stream.
		mySound=new SoundPool(6,AudioManager.STREAM_MUSIC,0);
		if(mySound!=null)
		{
			sndPress=mySound.load(cont,R.raw.menu,3);
		}
	}
	
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// The sound pool holds native audio resources, so it goes with the view.
		if(mySound!=null)
		{
			mySound.release();
			mySound=null;
		}
	}
	
	private void PlaySnd(int nFlag)
	{
		if(bVol)
		{
			// Only flag 0 makes a sound: same volume on both channels, no loop, normal rate.
			if(nFlag==0)
				mySound.play(sndPress, fVol,fVol,3, 0, 1.0f);
		}
	}
	
	public void onSizeChanged(int w,int h,int oldw,int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs only once, because the rectangles are scaled in place and a second pass would scale
		// them again.
		if(bLoad)
		{
			nScreenW=w;
			nScreenH=h;
			LoadPic();
			LoadMusic();
			bLoad=false;
		}
	}
	public boolean onTouchEvent(MotionEvent event){
		if(event.getAction()==MotionEvent.ACTION_UP)
		{
			// Blocks a second selection while a delayed action is still pending.
			if(nSel==-1) 
			{
				int xx=(int)event.getX();
				int yy=(int)event.getY();
				if(rstStart.contains(xx,yy))	
				{
					PlaySnd(0);
					nSel=1;
					postInvalidate();
					myTimer.sleep(250, 1);
				}
				else if(rstSet.contains(xx,yy))	
				{
					PlaySnd(0);
					nSel=2;
					postInvalidate();
					myTimer.sleep(250, 2);
				}
				else if(rstHelp.contains(xx,yy))	
				{
					PlaySnd(0);
					nSel=3;
					postInvalidate();
					myTimer.sleep(250, 3);
				}
			}
		}
		return true;
	}
	/* 
	 * 延时处理菜单选择
	 */
	class RefreshHandler extends Handler{
		public void handleMessage(Message msg){					
			UpData(msg.what);	
		}
		public void sleep(int delayMillis,int nWhat) {			 
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(nWhat), delayMillis);	 
		}
	}
	/*
	 * 从系统中加载资源
	 */
	void LoadPic()
	{		
		Resources r = this.getContext().getResources();
		myPaint.setAntiAlias(true);
		// Multiplies before dividing so integer division loses less, e.g. top 218 on an 800-high
		// view gives 218*800/480 = 363.
		rstStart.left=rstStart.left*nScreenW/320;
		rstStart.right=rstStart.right*nScreenW/320;
		rstStart.top=rstStart.top*nScreenH/480;
		rstStart.bottom=rstStart.bottom*nScreenH/480;
		
		rstSet.left=rstSet.left*nScreenW/320;
		rstSet.right=rstSet.right*nScreenW/320;
		rstSet.top=rstSet.top*nScreenH/480;
		rstSet.bottom=rstSet.bottom*nScreenH/480;
		
		rstHelp.left=rstHelp.left*nScreenW/320;
		rstHelp.right=rstHelp.right*nScreenW/320;
		rstHelp.top=rstHelp.top*nScreenH/480;
		rstHelp.bottom=rstHelp.bottom*nScreenH/480;
		
		// The drawable is drawn once, stretched to the view size, into an opaque bitmap, so onDraw
		// only has to copy that bitmap.
		bitMain = Bitmap.createBitmap(nScreenW,nScreenH, Bitmap.Config.RGB_565);
		Canvas can0 = new Canvas(bitMain);
		Drawable dra=r.getDrawable(R.drawable.main);
		dra.setBounds(0, 0, nScreenW,nScreenH);
		dra.draw(can0);
	}
}
