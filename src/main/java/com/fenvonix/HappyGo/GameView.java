/*
 * Runs a touch-driven Go game on an Android view against a native engine, driven through GTP-style
 * text commands (boardsize, play, genmove, list_stones, undo). The player picks a point, nudges it
 * with the arrow buttons and confirms it. DownQi checks and plays the move, then a worker thread
 * in run() gets the engine's reply, a score estimate or a hint. After each engine change, GetAllQi
 * rebuilds the myQizi grid from list_stones, and onDraw paints that grid with the move list
 * m_lstPre. A Handler ticks every half second to run the clock of the side to move and to blink
 * the cursor; onSizeChanged must run once before play.
 */
package com.fenvonix.HappyGo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * The Runnable side is the engine worker: callers set g_nThreadID and g_bThreadRun, then start a
 * new Thread on this view.
 */
public class GameView extends View implements Runnable{

	public boolean bMusic;
	public boolean bVol;
	private Bitmap bitMain; //主场景
	private Bitmap bitBoard; //单纯棋盘
	private Bitmap bitBlack;
	private Bitmap[] bitSpak = new Bitmap[2];
	private Bitmap bitWhite;
	private Bitmap bitBiao;
	private Bitmap bitBar;
	private int nScreenW; //实际屏幕高宽
	private int nScreenH;
	private int nKRight; //右边坐标
	private int nKLeft; //左边坐标,棋盘格子左上角
	private int nKBottom; //底线
	private int nKTop; //顶线
	/**
	 * Height of the board area and its top edge in pixels, scaled from a 320x480 layout in
	 * LoadPic.
	 */
	private int nBoardH;
	private int nBoardy;
	/**
	 * Top of the button bar bitmap, which is drawn only when no message is shown.
	 */
	private int nBary;
	private Paint myPaint; //普通笔
	private Rect rstTemp;
	private Rect rstMenu[];
	private Rect rstMove[];
	private int nKWidth; //格子宽度
	/**
	 * Distance in cells from the edge to the corner star points: 0, 2 or 3 depending on board
	 * size.
	 */
	private int nKdis;
	private int nKcnt; //星位的个数	
	private int nTimex; //棋局计时文字信息左坐标
	private int nTimey;
	private int nTimey2;
	private Paint txtPaint; //文字用的画笔
	private int nMsgx; //消息文字坐标
	private int nMsgy; 
	/**
	 * Moves of both sides in order, with an engine pass stored as null; UndoQi removes from the
	 * end and onDraw marks the last entry.
	 */
	private ArrayList<Coor> m_lstPre = new ArrayList<Coor>(300);
	/**
	 * Set by NewGame; while true, taps on the four top menu areas are handled.
	 */
	private boolean bMenu;
	
	public HappyGame myAct = null;
	private boolean bLoad = true;
	public int nBoardSize = 9;
	public int nMyColor; //mycolor为1是白棋
	public int nHandcap = 0;
	public int nSkill = 8;
	private int nQiWidth; //棋子宽度
	private int nQiWidth2; //棋子宽度一半
	private int nCurColor = 2; //当前应下方，黑=2,白=1
	/**
	 * Indexed [row][col] and sized for 19x19; only the first nBoardSize rows and columns are used.
	 */
	private int[][] myQizi = new int[19][19]; //二维数组实际记录棋子0无1白2黑
	private String strColor;
	private int mySec;
	private String strMySec = "";
	private int yourSec;
	private String strYourSec = "";
	private String strMsg = ""; //消息字符串
	/**
	 * onDraw also knows 11 and 12 (strMsg set by the caller), 13 engine passed, 20 illegal point,
	 * 22 hint is a pass and 30 counting; the next tap clears any code above 10.
	 */
	private int nMsgID; //为0还没有用,为1等待玩家落子，为2等待cpu电脑
	private RefreshHandler myTimer = 
		new RefreshHandler(); //定时重画屏幕刷新计时
	private boolean bMove; //确定是否有走子
	private int nSpakFlag; //闪烁标记的当前帧
	public boolean bGamePause;
	private boolean bClick; //是否可以落子,true可以,false等待
	/**
	 * Cursor point, set by FindSpace, the arrow buttons or a hint, and read by DownQi and onDraw.
	 */
	private int nGrow; //走子暂用的
	private int nGcol;
	private int g_nCpuStatus; // cpu状态码0弃权，1下好
	private boolean g_bThreadRun; //线程继续运行,作用
	private int g_nThreadID; //当前运行线程的ID
	public boolean bExitShow = false; //是否显示要退出吗
	private boolean bMsg;
	private Dialog myNewSetDlg; //新游戏设置框
	/**
	 * Outputs of GetCR: the 0-based column and row it last parsed.
	 */
	private int g_nTempCol;
	private int g_nTempRow;
	private MediaPlayer myPlayer;
	private SoundPool mySound;
	private int sndPress;
	private int sndClick;
	private AlertDialog ExitDlg;
	/**
	 * Sound-effect and music volume from 0 to 1, taken from nVol and nMusic as percentages.
	 */
	private float fVol;
	private float fVol2;
	public int nVol;
	public int nMusic;

	public GameView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		myPaint = new Paint();
		rstTemp = new Rect();
		rstMenu = new Rect[4];
		rstMove = new Rect[5];
		txtPaint = new Paint();
		
		// Hit areas laid out for a 320x480 screen; LoadPic scales them in place to the real size,
		// so that scaling may run only once.
		rstMenu[0] = new Rect(0, 0, 56, 72);
		rstMenu[1] = new Rect(56, 0, 112, 72);
		rstMenu[2] = new Rect(112, 0, 168, 72);
		rstMenu[3] = new Rect(168, 0, 224, 72);
		// Arrow pad along the bottom, in index order: up, down, OK, left, right.
		rstMove[0] = new Rect(4, 414, 60, 470);
		rstMove[1] = new Rect(68, 414, 124, 470);
		rstMove[2] = new Rect(132, 414, 188, 470);
		rstMove[3] = new Rect(196, 414, 252, 470);
		rstMove[4] = new Rect(260, 414, 316, 470);
		
		GoInit(8); //初始化引擎
		
		//退出确认框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("你真的要退出吗?")
               .setCancelable(false)
               .setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				myExit();
			}
		})
       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int id) {
                //继续游戏
    		   dialog.cancel();
    		   bExitShow = false;
    		   // Music resumes only if the game was not paused in the meantime.
    		   if(!bGamePause && myPlayer != null)
    			   myPlayer.start();
    		}
        });
        ExitDlg = builder.create();
		// Starts the half-second clock loop; each tick reposts itself through
		// RefreshHandler.sleep.
		myTimer.sleep(500, 0);
	}

	/**
	 * Sets the flag that stops the clock and mutes sounds, pauses the music, then shows the exit
	 * confirmation.
	 */
	public void ExitShow() 
	{
		bExitShow = true;
		if(myPlayer != null)
		{
			if(myPlayer.isPlaying())
				myPlayer.pause();
		}
		ExitDlg.show();
	}
	
	/**
	 * Stops the clock and sounds through bGamePause; the next tap in onTouchEvent clears it and
	 * restarts the music.
	 */
	public void GamePause() 
	{
		bGamePause = true;
		if(myPlayer != null)
		{
			if(myPlayer.isPlaying())
				myPlayer.pause();
		}
	}
	
	private void UpData(int nFlag) //刷新时钟
	{
		// While paused or while the exit dialog is open, it polls again after 250 ms without
		// counting time.
		if(bGamePause || bExitShow)
			myTimer.sleep(250, 0);
		else
		{
			if(bMove)
			{
				// Toggles the blink frame 0, 1, 0, ... while a cursor stone is shown.
				nSpakFlag++;
				nSpakFlag = nSpakFlag % 2;
			}
			// Time is charged to the side to move; ticks are half seconds, and ProcSec halves
			// them.
			if(nCurColor == nMyColor)
				mySec++;
			else
				yourSec++;
			ProcSec();
			postInvalidate();
			myTimer.sleep(500, 0);
		}		
	}
	
	public void onSizeChanged(int w, int h, int oldw, int oldh) //初始化
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs only on the first size change, because LoadPic scales the hit rectangles in place
		// and a second call would scale them again. LoadPic must come before NewGame, which uses
		// nBoardH, nBoardy and bitMain.
		if(bLoad)
		{
			nScreenW = w;
			nScreenH = h; //得到屏幕宽度长度,随屏幕方向改变
			LoadPic();  //其实也可通过onMeasure()获得
			LoadMusic();
			NewGame(); //新的对局开始吧
			bLoad = false;
		}
	}
	
	/**
	 * Returns true with nGcol/nGrow set to the nearest empty point. If (col,row) is taken, it
	 * scans square rings of growing distance: top row, bottom row, then the left and right sides
	 * without corners. Example on 9x9 tapping a taken (4,4): ring 1 checks (3..5,3), (3..5,5),
	 * (4,3)... (3,4) and (5,4). nCnt is one more than the largest distance to an edge, so the last
	 * ring reaches the far corner. It returns false only on a full board.
	 */
	private boolean FindSpace(int col, int row) //找到它正真可以下的地方并返回最终坐标
	{
		if(myQizi[row][col] == 0)
		{
			nGcol = col;
			nGrow = row;
			return true;
		}
		int nCnt = col;
		int nTemp = nBoardSize - col - 1;
		if(nCnt < nTemp) nCnt = nTemp;
		if(nCnt < row) nCnt = row;
		nTemp = nBoardSize - row - 1;
		if(nCnt < nTemp) nCnt = nTemp;
		nCnt++;
		int xx, yy;
		for(int nDis = 1; nDis < nCnt; nDis++) //得先定往外一圈一圈找
		{
			yy = row - nDis;  //上边
			for(xx=col-nDis; xx < col+nDis + 1; xx++)
			{
				// checkxy gives -1 off the board, so ring points outside the board are skipped.
				if(checkxy(xx, yy) == 1)
				{
					nGcol = xx;
					nGrow = yy;
					return true;
				}				
			}
			yy = row + nDis;  //下边
			for(xx=col-nDis; xx < col+nDis + 1; xx++)
			{
				if(checkxy(xx, yy) == 1)
				{
					nGcol = xx;
					nGrow = yy;
					return true;
				}				
			}
			xx = col - nDis; //左边
			for(yy=row-nDis + 1; yy < row+nDis; yy++)
			{
				if(checkxy(xx, yy) == 1)
				{
					nGcol = xx;
					nGrow = yy;
					return true;
				}				
			}
			xx = col + nDis; //右边
			for(yy=row-nDis + 1; yy < row+nDis; yy++)
			{
				if(checkxy(xx, yy) == 1)
				{
					nGcol = xx;
					nGrow = yy;
					return true;
				}				
			}			
		}		
		return false;
	}
	
	/**
	 * Returns -1 off the board, 1 for an empty point and 0 for an occupied one.
	 */
	private int checkxy(int xx, int yy) //判断是否可以落子
	{
		if(xx < 0 || xx > nBoardSize-1 ||
				yy < 0 || yy > nBoardSize-1) 
			return -1;
		if(myQizi[yy][xx] == 0) 
			return 1;
		else 
			return 0;
	}
	
	/**
	 * Builds a new settings dialog each time. Spinner positions map to values: the handicap index
	 * is the stone count, board size is the index plus 5, and skill is the index (NewGame sends
	 * level nSkill+1). OK saves the values through myAct.SavePara and starts a new game; Cancel
	 * keeps the current one.
	 */
	private void ShowNewSet() //好多选项的菜单
	{
		if(myNewSetDlg != null)
			myNewSetDlg = null;
		Context mContext = this.getContext();
		myNewSetDlg = new Dialog(mContext);
		myNewSetDlg.setContentView(R.layout.dlg);
		myNewSetDlg.setTitle("新局开始");
		RadioButton tmpRadio0 = myNewSetDlg.findViewById(R.id.dj0);
		RadioButton tmpRadio1 = myNewSetDlg.findViewById(R.id.dj1);
		// The dj0 radio button means the player takes white (nMyColor 1).
		if(nMyColor == 1)
			tmpRadio0.setChecked(true);
		else
			tmpRadio1.setChecked(true);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getContext(), 
		        R.array.colors, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner s1 = myNewSetDlg.findViewById(R.id.spinner1);
		s1.setAdapter(adapter);
		s1.setSelection(this.nHandcap);
		
		Spinner s2 = myNewSetDlg.findViewById(R.id.spinner2);
		adapter = ArrayAdapter.createFromResource(this.getContext(), 
		        R.array.grd, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s2.setAdapter(adapter);
		// A 9x9 board selects position 4.
		s2.setSelection(nBoardSize - 5);
		
		Spinner s3 = myNewSetDlg.findViewById(R.id.spinner3);
		adapter = ArrayAdapter.createFromResource(this.getContext(), 
		        R.array.zipic, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s3.setAdapter(adapter);
		s3.setSelection(nSkill);
		
		Button btnOK = myNewSetDlg.findViewById(R.id.btnok);
		btnOK.setOnClickListener(
				new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						RadioButton tmpRadio0 = myNewSetDlg.findViewById(R.id.dj0);
						if(tmpRadio0.isChecked())
							nMyColor = 1;
						else
							nMyColor = 2;
						Spinner s1 = myNewSetDlg.findViewById(R.id.spinner1);
						nHandcap = s1.getSelectedItemPosition();
						Spinner s2 = myNewSetDlg.findViewById(R.id.spinner2);
						nBoardSize = s2.getSelectedItemPosition() + 5;
						Spinner s3 = myNewSetDlg.findViewById(R.id.spinner3);
						nSkill = s3.getSelectedItemPosition();
						myAct.SavePara(); //保存手机本地资料
						myNewSetDlg.cancel();
						NewGame();
						postInvalidate();
					}
				}
		);		
		Button btnCancel = myNewSetDlg.findViewById(R.id.btncancel);
		btnCancel.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						myNewSetDlg.cancel();					
					}
				}
		);
		myNewSetDlg.show();
	}
	
	/**
	 * With no moves played it only shows a message; otherwise it starts worker job 3, which writes
	 * the estimate into strMsg with code 12.
	 */
	private void GetScore() //数子
	{
		if(m_lstPre.isEmpty())
		{
			strMsg = "本局未开始,不能数子!";
			nMsgID = 11;
			bMsg = true;
			postInvalidate();
		}
		else
		{
			// g_bThreadRun is set before the thread starts, so touches are ignored until run()
			// clears it.
			g_nThreadID = 3;
			bMsg = true;
			nMsgID = 30;
			g_bThreadRun = true;
			postInvalidate();
			Thread tempThread = new Thread(this);
			tempThread.start(); //开始线程		
		}			
	}
	
	/**
	 * Takes back up to two list entries, usually the engine's reply and the player's move, with
	 * one engine undo per entry so the list and the engine history stay in step. A single entry is
	 * undone alone. The grid is then reread from the engine.
	 */
	private void UndoQi()
	{
		if(!m_lstPre.isEmpty())
		{
			GoSendCmd("undo");
			m_lstPre.remove(m_lstPre.size()-1);
			if(!m_lstPre.isEmpty())
			{
				GoSendCmd("undo");
				m_lstPre.remove(m_lstPre.size()-1);				
			}
			//紧接着就是更新了下真实的棋子状态
			GetAllQi();
			postInvalidate();
		}
	}
	
	/**
	 * Starts worker job 2, which asks the engine for a move for strColor and puts it under the
	 * cursor.
	 */
	private void HelpMove() //建议
	{
		g_nThreadID = 2;
		bMsg = true;
		nMsgID = 2;
		g_bThreadRun = true;
		postInvalidate();
		Thread tempThread = new Thread(this);
		tempThread.start();
	}
	
	/**
	 * Acts only on ACTION_UP. A tap first ends a pause; otherwise the tap is ignored while a
	 * worker thread runs. Any tap dismisses a message code above 10. Otherwise the tap is tested
	 * in order against the menu areas, the board cells and the arrow pad.
	 */
	public boolean onTouchEvent(MotionEvent event) //事件响应
	{
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if(bGamePause)
			{
				bGamePause = false;
				if(!bExitShow && myPlayer != null)
					myPlayer.start();
				postInvalidate();
			}
			else
				if(!g_bThreadRun) //线程可以交互的
				{
				if(nMsgID > 10) //无论是点什么都清了此消息
				{
					PlaySnd(0);
					bMsg = false;
					nMsgID = 0;
					postInvalidate();
				}
				else
				{
					if(bMove || bMenu)
					{
						int xx, yy;
						xx = (int) event.getX();
						yy = (int) event.getY();
						if(bMenu)
						{
							if(rstMenu[0].contains(xx, yy))
							{
								PlaySnd(0);
								ShowNewSet();
								return true;
							}
							if(rstMenu[1].contains(xx, yy))
							{
								PlaySnd(0);
								//需要去算棋子的数目了，
								GetScore();
								return true;
							}
							if(rstMenu[2].contains(xx, yy))
							{
								PlaySnd(0);
								HelpMove();										
								return true;
							}
							if(rstMenu[3].contains(xx, yy))
							{
								PlaySnd(0);
								UndoQi();
								return true;
							}
						}
						if(bClick)
						{
							// Each cell is a square nKWidth wide centred on its intersection. With
							// nKLeft 19 and nKWidth 35, column 0 spans x 2 to 36 and column 1
							// spans 37 to 71, so x 50 picks column 1.
							rstTemp.top = nKTop - nKWidth / 2;
							for(int i=0; i<nBoardSize; i++)
							{
								rstTemp.bottom = rstTemp.top + nKWidth;
								rstTemp.left = nKLeft - nKWidth / 2;
								for(int j=0; j<nBoardSize; j++)
								{
									rstTemp.right = rstTemp.left + nKWidth;
									if(rstTemp.contains(xx, yy))
									{
										PlaySnd(1);
										// A tap on an occupied point moves the cursor to the
										// nearest empty one; a tap outside every cell falls
										// through to the arrow pad.
										if(FindSpace(j, i))
										{
											bMsg = false;
											nMsgID = 0;							
											nSpakFlag = 1;
											bMove = true;
											postInvalidate();
										}
										return true;
									}
									else
										rstTemp.left += nKWidth;
								}
								rstTemp.top += nKWidth;
							}
						}

						if(bMove) //点击横左右移位哟
						{
							// OK commits the cursor point; the other four buttons move the cursor
							// to the next empty point in their direction, jumping over stones, and
							// leave it in place if there is none.
							if(rstMove[2].contains(xx,yy))
							{ //OK
								PlaySnd(0);
								if(DownQi(nGcol, nGrow))
								{
									// Hands the move to the engine's colour before worker job 1
									// starts, since that job plays for strColor.
									if(nCurColor == 1)
										nCurColor = 2;
									else
										nCurColor = 1;
									if(nCurColor == 1)
										this.strColor = "white";
									else
										this.strColor = "black";
									bMove = false;
									bClick = false;
									Coor cTemp = new Coor();
									cTemp.nCol = nGcol;
									cTemp.nRow = nGrow;
									// The player's move is recorded before the engine replies, so
									// UndoQi can take back the pair.
									m_lstPre.add(cTemp);
									bMsg = true;
									nMsgID = 2;
									g_bThreadRun = true;
									postInvalidate();
									g_nThreadID = 1;
									Thread thTemp = new Thread(this);
									thTemp.start();									
								}
								else //非法子
								{
									nMsgID = 20;
									bMsg = true;
									postInvalidate();
								}
							}
							else if(rstMove[0].contains(xx,yy))
							{ //up
								PlaySnd(0);
								for(int i=nGrow-1; i>-1; i--)
								if(checkxy(nGcol, i) == 1)
								{
									nGrow = i;
									postInvalidate();
									break;
								}						
							}
							else if(rstMove[1].contains(xx, yy))
							{//down
								PlaySnd(0);
								for(int i=nGrow+1; i<nBoardSize; i++)
								if(checkxy(nGcol, i) == 1)
								{
									nGrow = i;
									postInvalidate();
									break;
								}						
							}
							else if(rstMove[3].contains(xx, yy))
							{//left
								PlaySnd(0);
								for(int i=nGcol-1; i>-1; i--)
								if(checkxy(i, nGrow) == 1)
								{
									nGcol = i;
									postInvalidate();
									break;
								}						
							}
							else if(rstMove[4].contains(xx, yy))
							{
								PlaySnd(0);
								for(int i=nGcol+1; i<nBoardSize; i++)
								if(checkxy(i, nGrow) == 1)
								{
									nGcol = i;
									postInvalidate();
									break;
								}						
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Asks the engine whether the move is legal for strColor. Only the exact reply "= 1" counts as
	 * legal; the move is then played and the grid reread.
	 */
	private boolean DownQi(int col, int row) //玩家落子
	{
		String strCR = strColRow(col, row);
		String strRet = GoSendCmd("is_legal " + strColor + " " + strCR);
		strRet.trim();
		if(strRet.equals("= 1"))
		{
			strRet = GoSendCmd("play " + strColor + " " + strCR);
			GetAllQi();
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Rebuilds myQizi from the engine: clears the active area, then marks each point from
	 * list_stones as 2 for black and 1 for white. Token 0 of each reply is the "=" status, so the
	 * loops start at 1.
	 */
	private void GetAllQi()
	{
		for(int i=0; i<nBoardSize; i++)
			for(int j=0; j<nBoardSize; j++)
				myQizi[i][j] = 0;
		String strRet = GoSendCmd("list_stones black");
		strRet.trim();
		String strAry[] = strRet.split(" ");
		for(int i=1; i<strAry.length; i++)
		{
			if(GetCR(strAry[i]) == 1)
				myQizi[this.g_nTempRow][this.g_nTempCol] = 2;
		}
		strRet = GoSendCmd("list_stones white");
		strRet.trim();
		strAry = strRet.split(" ");
		for(int i=1; i<strAry.length; i++)
		{
			if(GetCR(strAry[i]) == 1)
				myQizi[this.g_nTempRow][this.g_nTempCol] = 1;
		}
	}
	
	//解析cpu回传字符换成坐标前
	private int GetCR(String strCR)
	{
		if(strCR.equalsIgnoreCase("PASS"))
			return 0;
		else
		{
			String strCol = strCR.substring(0, 1);
			if(strCol.equalsIgnoreCase("A"))
				this.g_nTempCol = 0;
			else if(strCol.equalsIgnoreCase("B"))
				this.g_nTempCol = 1;
			else if(strCol.equalsIgnoreCase("C"))
				this.g_nTempCol = 2;
			else if(strCol.equalsIgnoreCase("D"))
				this.g_nTempCol = 3;
			else if(strCol.equalsIgnoreCase("E"))
				this.g_nTempCol = 4;
			else if(strCol.equalsIgnoreCase("F"))
				this.g_nTempCol = 5;
			else if(strCol.equalsIgnoreCase("G"))
				this.g_nTempCol = 6;
			else if(strCol.equalsIgnoreCase("H"))
				this.g_nTempCol = 7;
			else if(strCol.equalsIgnoreCase("J"))
				this.g_nTempCol = 8;
			else if(strCol.equalsIgnoreCase("K"))
				this.g_nTempCol = 9;
			else if(strCol.equalsIgnoreCase("L"))
				this.g_nTempCol = 10;
			else if(strCol.equalsIgnoreCase("M"))
				this.g_nTempCol = 11;
			else if(strCol.equalsIgnoreCase("N"))
				this.g_nTempCol = 12;
			else if(strCol.equalsIgnoreCase("O"))
				this.g_nTempCol = 13;
			else if(strCol.equalsIgnoreCase("P"))
				this.g_nTempCol = 14;
			else if(strCol.equalsIgnoreCase("Q"))
				this.g_nTempCol = 15;
			else if(strCol.equalsIgnoreCase("R"))
				this.g_nTempCol = 16;
			else if(strCol.equalsIgnoreCase("S"))
				this.g_nTempCol = 17;
			else if(strCol.equalsIgnoreCase("T"))
				this.g_nTempCol = 18;
			// The rest of the token is the 1-based row.
			String strTemp = strCR.substring(1);
			this.g_nTempRow = Integer.parseInt(strTemp);
			this.g_nTempRow--;
			return 1;
		}
	}
	
	private String strColRow(int col, int row) //走字==>标准围棋字符
	{
		String strCol = "A";
		switch(col)
		{
		case 1:
			strCol = "B";
			break;
		case 2:
			strCol = "C";
			break;
		case 3:
			strCol = "D";
			break;
		case 4:
			strCol = "E";
			break;
		case 5:
			strCol = "F";
			break;
		case 6:
			strCol = "G";
			break;
		case 7:
			strCol = "H";
			break;
		case 8:
			strCol = "J";
			break;
		case 9:
			strCol = "K";
			break;
		case 10:
			strCol = "L";
			break;
		case 11:
			strCol = "M";
			break;
		case 12:
			strCol = "N";
			break;
		case 13:
			strCol = "O";
			break;
		case 14:
			strCol = "P";
			break;
		case 15:
			strCol = "Q";
			break;
		case 16:
			strCol = "R";
			break;
		case 17:
			strCol = "S";
			break;
		case 18:
			strCol = "T";
			break;
		}
		return strCol + (row + 1);
	}
	
	/**
	 * Synchronized with run()'s changes to m_lstPre and myQizi. Paints the board bitmap, then the
	 * message or the button bar, both clocks, all stones, the last-move marker, the blinking
	 * cursor stone, and a dark layer while paused.
	 */
	public synchronized void onDraw(Canvas canvas) //主画面
	{
		super.onDraw(canvas);
		if(!bLoad)
		{
			canvas.drawBitmap(bitBoard, 0, 0, null);
			if(bMsg) //显示提示信息
			{
				// Codes 11 and 12 keep the strMsg the caller set.
				if(nMsgID == 1)
					strMsg = "请您在棋盘落子!";
				else if(nMsgID == 2)
					strMsg = "请稍候，正在思考着手...";
				else if(nMsgID == 11 || nMsgID == 12)//局面分
				{;}
				else if(nMsgID == 13)
					strMsg = "对方弃权一手,请您走棋!";
				else if(nMsgID == 20)
					strMsg = "对不起,这里不能落子!";
				else if(nMsgID == 22)
					strMsg = "建议弃权一手!";
				else if(nMsgID == 30)
					strMsg = "请稍候,正在数子...";
				canvas.drawText(strMsg, nMsgx, nMsgy, txtPaint); //信息
			}
			else
				canvas.drawBitmap(bitBar, 0, nBary, null);
			canvas.drawText("玩家 " + strMySec, nTimex, nTimey, myPaint); //计时
			canvas.drawText("对手 " + strYourSec, nTimex, nTimey2, myPaint);
			//画棋子
			for(int row=0; row<nBoardSize; row++)
				for(int col=0; col<nBoardSize; col++)
				{
					if(myQizi[row][col] == 1)
						myDrawQi(col, row, true, canvas);
					else if(myQizi[row][col] == 2)
						myDrawQi(col, row, false, canvas);
				}
			//画标记哟
			if(!m_lstPre.isEmpty() && m_lstPre.get(m_lstPre.size()-1) != null)
			{
				// Marks the last move played by either side; a pass leaves no mark.
				Coor ct = m_lstPre.get(m_lstPre.size()-1);
				// Bitmaps are placed by their top-left corner, so the intersection minus half a
				// stone centres the image.
				int xx = nKLeft + nKWidth * ct.nCol - nQiWidth2;
				int yy = nKTop + nKWidth * ct.nRow - nQiWidth2;
				canvas.drawBitmap(bitBiao, xx, yy, null);
			}
			if(bMove)
			{
				// The cursor stone takes the colour of the side to move, with the blink frame
				// drawn over it.
				if(nCurColor == 1)
					myDrawQi(nGcol, nGrow, true, canvas);
				else
					myDrawQi(nGcol, nGrow, false, canvas);
				int xx = nKLeft + nKWidth * nGcol - nQiWidth2;
				int yy = nKTop + nKWidth * nGrow - nQiWidth2;
				canvas.drawBitmap(bitSpak[nSpakFlag], xx, yy, null);
			}
			if(bGamePause)
			{
				canvas.drawARGB(192, 0, 0, 0);
			}
		}		
	}
	
	/**
	 * Draws a small square of about 5 pixels centred on the intersection, used for star points.
	 */
	private void myDrawDot(int col, int row, Canvas c) //画黑点哟
	{
		int nTemp1 = nKLeft + nKWidth * col;
		int nTemp2 = nKTop + nKWidth * row;
		rstTemp.left = nTemp1 - 2;
		rstTemp.right = nTemp1 + 3;
		rstTemp.top = nTemp2 - 2;
		rstTemp.bottom = nTemp2 + 3;
		c.drawRect(rstTemp, myPaint);		
	}
	
	private void myDrawQi(int col, int row, boolean bWhite, Canvas c) //画全圆哟
	{
		int xx = nKLeft + nKWidth * col - nQiWidth2;
		int yy = nKTop + nKWidth * row - nQiWidth2;
		if(bWhite) //true白
			c.drawBitmap(bitWhite, xx, yy, null);
		else
			c.drawBitmap(bitBlack, xx, yy, null);
	}
	
	/**
	 * Clears the board and the move list, lays out the grid, redraws the stone and board bitmaps
	 * at the new scale and resets the clocks. It then sets the engine's size, clears the engine
	 * board, sets the level and places handicap stones. Whoever is then to move starts: the player
	 * gets the prompt, or a worker thread plays for the engine.
	 */
	private void NewGame() //开始哟
	{
		for(int i=0; i<19; i++)
			for(int j=0; j<19; j++)
				myQizi[i][j] = 0;
		m_lstPre.clear();
		int nTemp = nBoardH;
		if(nTemp > nScreenW)
			nTemp = nScreenW;
		// Layout example for a 320x480 screen and a 9x9 board: a 320x320 area gives nKWidth 35,
		// nKLeft (320-280)/2-1 = 19, nKRight 299, nKTop 80+19 = 99 and nKBottom 379.
		nKWidth = nTemp / nBoardSize;
		nKLeft = (nScreenW - nKWidth * (nBoardSize - 1)) / 2 - 1;
		nKRight = nKLeft + nKWidth * (nBoardSize - 1); 
		nTemp = (nBoardH - nKWidth * (nBoardSize - 1)) / 2 - 1;
		nKTop = nBoardy + nTemp;
		nKBottom = nKTop + nKWidth * (nBoardSize - 1);
		// Star points by size: none below 7; 4 on 7 to 12, 14, 16 and 18; 5 on 13; 9 on 15, 17 and
		// 19.
		if(nBoardSize < 7)
			nKcnt = 0;
		else if(nBoardSize < 13)
			nKcnt = 4;
		else if(nBoardSize < 14)
			nKcnt = 5;
		else if(nBoardSize < 15)
			nKcnt = 4;
		else if(nBoardSize < 16)
			nKcnt = 9;
		else if(nBoardSize < 17)
			nKcnt = 4;
		else if(nBoardSize < 18)
			nKcnt = 9;
		else if(nBoardSize < 19)
			nKcnt = 4;
		else
			nKcnt = 9;
		nKdis = 0;
		if(nBoardSize < 7)
			nKdis = 0;
		else if(nBoardSize < 10)
			nKdis = 2;
		else
			nKdis = 3;
		bMove = false;
		bMenu = true;
		//按格子大小重新生成黑白棋子
		if(bitBlack != null) bitBlack.recycle();
		Resources r = this.getContext().getResources();
		// Stones are slightly smaller than a cell: about 5/48 of the cell is cut, at least 1 px.
		// With nKWidth 35, 3 is cut, nQiWidth is 32 and nQiWidth2 is 15.
		nTemp = nKWidth * 5 / 48;
		if(nTemp < 1) nTemp = 1;
		nQiWidth = nKWidth - nTemp;
		nQiWidth2 = nQiWidth >> 1;
		nQiWidth2--;
		bitBlack = Bitmap.createBitmap(nQiWidth, nQiWidth, Bitmap.Config.ARGB_8888);	
		Canvas can1 = new Canvas(bitBlack);
		Drawable dra = r.getDrawable(R.drawable.black);
		dra.setBounds(0, 0, nQiWidth, nQiWidth);
		dra.draw(can1);
		if(bitWhite != null) bitWhite.recycle();
		bitWhite = Bitmap.createBitmap(nQiWidth, nQiWidth, Bitmap.Config.ARGB_8888);
		Canvas can2 = new Canvas(bitWhite);
		dra = r.getDrawable(R.drawable.white);
		dra.setBounds(0, 0, nQiWidth, nQiWidth);
		dra.draw(can2);
		//闪烁标记和最后一手标记
		if(bitSpak[0] != null) bitSpak[0].recycle();
		bitSpak[0] = Bitmap.createBitmap(nQiWidth, nQiWidth, Bitmap.Config.ARGB_8888);
		Canvas can10 = new Canvas(bitSpak[0]);
		dra = r.getDrawable(R.drawable.spak0);
		dra.setBounds(0, 0, nQiWidth, nQiWidth);
		dra.draw(can10);
		if(bitSpak[1] != null) bitSpak[1].recycle();
		bitSpak[1] = Bitmap.createBitmap(nQiWidth, nQiWidth, Bitmap.Config.ARGB_8888);
		Canvas can11 = new Canvas(bitSpak[1]);
		dra = r.getDrawable(R.drawable.spak1);
		dra.setBounds(0, 0, nQiWidth, nQiWidth);
		dra.draw(can11);
		if(bitBiao != null) bitBiao.recycle();
		bitBiao = Bitmap.createBitmap(nQiWidth, nQiWidth, Bitmap.Config.ARGB_8888);	
		Canvas can4 = new Canvas(bitBiao);
		dra = r.getDrawable(R.drawable.biao);
		dra.setBounds(0, 0, nQiWidth, nQiWidth);
		dra.draw(can4);
		//重新刷新可爱的背景，棋盘
		bitBoard = Bitmap.createBitmap(bitMain);
		Canvas canvas = new Canvas(bitBoard);
		myPaint.setARGB(255, 0, 0, 0);
		myPaint.setAntiAlias(false); //去掉抗锯齿
		int nTemp1 = nKLeft;
		for(int i=0; i<nBoardSize; i++)
		{
			canvas.drawLine(nTemp1, nKTop, nTemp1, nKBottom, myPaint);
			nTemp1 += nKWidth;
		}
		nTemp1 = nKTop;
		for(int i=0; i<nBoardSize; i++)
		{
			canvas.drawLine(nKLeft, nTemp1 , nKRight, nTemp1, myPaint);
			nTemp1 += nKWidth;
		}
		// Outer lines are doubled one pixel inward to thicken the border.
		canvas.drawLine(nKLeft, nKTop + 1, nKRight, nKTop + 1, myPaint);
		canvas.drawLine(nKLeft, nKBottom - 1, nKRight, nKBottom - 1, myPaint);
		canvas.drawLine(nKLeft + 1, nKTop, nKLeft + 1, nKBottom, myPaint);
		canvas.drawLine(nKRight - 1, nKTop, nKRight - 1, nKBottom, myPaint);
		// Corners use nKdis; more points add the centre and then the edge midpoints. Example for
		// 19x19: nKdis 3 puts corners at 3 and 15 and the centre at (18-6)/2+3 = 9.
		if(nKcnt > 3)
		{
			myDrawDot(nKdis, nKdis, canvas);
			myDrawDot(nBoardSize-nKdis-1, nKdis, canvas);
			myDrawDot(nKdis, nBoardSize-nKdis-1, canvas);
			myDrawDot(nBoardSize-nKdis-1, nBoardSize-nKdis-1, canvas);
		}
		if(nKcnt > 4)
		{
			nTemp1 = (nBoardSize-1-nKdis-nKdis) / 2 + nKdis;
			myDrawDot(nTemp1, nTemp1, canvas);
		}
		if(nKcnt > 8)
		{
			nTemp1 = (nBoardSize-1-nKdis-nKdis) / 2 + nKdis;
			myDrawDot(nKdis, nTemp1, canvas);
			myDrawDot(nBoardSize-nKdis-1, nTemp1, canvas);
			myDrawDot(nTemp1, nKdis, canvas);
			myDrawDot(nTemp1, nBoardSize-nKdis-1, canvas);
		}
		// The paint goes back to white anti-aliased text for the clocks.
		myPaint.setARGB(255, 255, 255, 255);
		myPaint.setAntiAlias(true); //开启抗锯齿
		mySec = 0;
		yourSec = 0;
		ProcSec(); //计时
		g_nCpuStatus = 1;
		g_nThreadID = 1;
		g_bThreadRun = false; 
		GoSendCmd("boardsize " + String.valueOf(nBoardSize));
		GoSendCmd("clear_board");
		// Skill index 0 is sent as level 1.
		GoSendCmd("level " + String.valueOf(nSkill + 1));
		nCurColor = 2;
		strColor = "black";
		boolean bTemp = false;
		// bTemp becomes true if the engine placed any handicap stone; white then moves first.
		if(nHandcap > 0)
		{
			GoSendCmd("fixed_handicap " + String.valueOf(nHandcap));
			GetAllQi();
			for(int i=0; i<nBoardSize; i++)
			{
				for(int j=0; j<nBoardSize; j++)
				{
					if(myQizi[i][j] > 0)
					{
						bTemp = true;
						break;
					}
				}
				if(bTemp)
					break;
			}
		}
		// Four cases. Player white without handicap: the engine opens as black. Player white with
		// handicap: the player moves. Player black without handicap: the player moves first.
		// Player black with handicap: the player waits while the engine plays white.
		if(nMyColor == 1) //我是白棋
		{
			if(!bTemp)
			{
				bClick = false;
				bMsg = true;
				nMsgID = 2;
				g_bThreadRun = true;
				postInvalidate();
				g_nThreadID = 1;
				Thread thTemp = new Thread(this);
				thTemp.start();
			}
			else
			{
				nCurColor = 1;
				strColor = "white";
				bClick = true;
				nMsgID = 1;
				bMsg = true;
			}
		}
		else
		{
			if(!bTemp)
			{
				bClick = true;
				nMsgID = 1;
				bMsg = true;
			}
			else
			{
				nCurColor = 1;
				strColor = "white";
				bClick = false;
				bMsg = true;
				nMsgID = 2;
				g_bThreadRun = true;
				postInvalidate();
				g_nThreadID = 1;
				Thread thTemp = new Thread(this);
				thTemp.start();				
			}
		}
	}
	
	/**
	 * Counters tick every half second, so they are halved first. Example: 125 ticks is 62 s, shown
	 * as 1:2 because seconds are not zero-padded.
	 */
	private void ProcSec() //计数按半秒累加，换成分:秒
	{
		int nCnt = mySec >> 1;
		int nSec = nCnt % 60;
		int nMin = nCnt / 60;
		strMySec = String.valueOf(nMin) + ":" + String.valueOf(nSec);
		nCnt = yourSec >> 1;
		nSec = nCnt % 60;
		nMin = nCnt / 60;
		strYourSec = String.valueOf(nMin) + ":" + String.valueOf(nSec);
	}
	
	/**
	 * Silent when sound is off, paused or the exit dialog is open; 0 plays the menu sound and 1
	 * plays the click sound.
	 */
	private void PlaySnd(int nFlag) //播放声音,0按键，1点击
	{
		if(!bVol || bGamePause || bExitShow)
			return;
		if(nFlag == 0)
			mySound.play(sndPress, fVol, fVol, 3, 0, 1f);
		else if(nFlag == 1)
			mySound.play(sndClick, fVol, fVol, 3, 0, 1f);
	}
	
	/**
	 * Volumes are percentages, so nVol 80 gives 0.8. The music loops. Sound effects load only when
	 * bVol is set, and PlaySnd checks bVol before it uses mySound.
	 */
	private void LoadMusic() //加载声音哟
	{
		Context cont = this.getContext();
		fVol = (float)nVol / 100;
		fVol2 = (float)nMusic / 100;
		myPlayer = null;
		if(bMusic)
		{
			myPlayer = MediaPlayer.create(cont, R.raw.c9);
			if(myPlayer != null)
			{
				myPlayer.setLooping(true); //设置为循环播放
				myPlayer.setVolume(fVol2, fVol2);
				myPlayer.start();
			}
		}
		if(bVol)
		{
			mySound = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
			if(mySound != null)
			{
				sndPress = mySound.load(cont, R.raw.menu, 3);
				sndClick = mySound.load(cont, R.raw.click, 3);
			}
		}
	}
	
	/**
	 * Scales every position from a 320x480 design to the real screen. On 640x960, nTimex is 464
	 * and the board area starts at y 160 and is 640 high.
	 */
	void LoadPic() //贴图
	{
		Resources r = this.getContext().getResources();
		myPaint.setTextSize(this.nScreenH * 16/480);
		//计时
		nTimex = nScreenW * 232/320;
		nTimey = nScreenH * 30/480;
		nTimey2 = nScreenH * 58/480;
		nBary = nScreenH * 404/480;
		txtPaint.setTextSize(nScreenH * 20/480);
		txtPaint.setAntiAlias(true);
		txtPaint.setARGB(255, 255, 255, 255);
		nMsgx = nScreenW * 80/320;
		nMsgy = nScreenH * 450/480;
		for(int i=0; i<4; i++)
		{
			rstMenu[i].left = rstMenu[i].left * nScreenW / 320;
			rstMenu[i].right = rstMenu[i].right * nScreenW / 320;
			rstMenu[i].top = rstMenu[i].top * nScreenH / 480;
			rstMenu[i].bottom = rstMenu[i].bottom * nScreenH / 480;
		}
		for(int i=0; i<5; i++)
		{
			rstMove[i].left = rstMove[i].left * nScreenW / 320;
			rstMove[i].right = rstMove[i].right * nScreenW / 320;
			rstMove[i].top = rstMove[i].top * nScreenH / 480;
			rstMove[i].bottom = rstMove[i].bottom * nScreenH / 480;
		}
		
		bitMain = Bitmap.createBitmap(this.nScreenW, this.nScreenH, Bitmap.Config.RGB_565);
		Canvas can0 = new Canvas(bitMain);
		Drawable dra = r.getDrawable(R.drawable.m2);
		dra.setBounds(0, 0, nScreenW, nScreenH);
		dra.draw(can0);
		nBoardy = this.nScreenH * 80/480;
		nBoardH = nScreenH * 320/480;
		int nH = nScreenH * 75/480;
		bitBar = Bitmap.createBitmap(nScreenW, nH, Bitmap.Config.RGB_565);
		Canvas can6 = new Canvas(bitBar);
		dra = r.getDrawable(R.drawable.bar);
		dra.setBounds(0, 0, nScreenW, nH);
		dra.draw(can6);
	}
	
	/**
	 * Runs on a worker thread for the job in g_nThreadID: 1 makes the engine move for strColor, 2
	 * asks for a hint and 3 estimates the score. Each job ends by clearing g_bThreadRun and
	 * requesting a redraw, which reopens touch input.
	 */
	public void run() { //后台线程里调用引擎
		if(g_nThreadID == 1) //走字
		{
			String strRet = GoSendCmd("genmove " + strColor);
			strRet.trim();
			// Drops the two-character "= " prefix, leaving a move such as D4 or PASS.
			String strCR = strRet.substring(2);
			g_nCpuStatus = GetCR(strCR); //0弃权，1下好
			if(g_nCpuStatus == 1)
			{
				Coor cTemp = new Coor();
				cTemp.nCol = g_nTempCol;
				cTemp.nRow = g_nTempRow;
				// Held against onDraw, which reads the list and the board on the UI thread.
				synchronized(this)
				{
					m_lstPre.add(cTemp);
					GetAllQi(); //更新全部真棋子
				}
				PlaySnd(1);
			}
			if(g_nCpuStatus == 0)
			{
				// A pass is kept as null, so UndoQi takes back the same moves as the engine.
				synchronized(this)
				{
					m_lstPre.add(null);
				}
				nMsgID = 13;
				bMsg = true;
			}
			else
			{
				bMsg = false;
				nMsgID = 0;
			}
			// Whether the engine moved or passed, the turn goes back to the player and board taps
			// are allowed again.
			if(nCurColor == 1)
				nCurColor = 2;
			else
				nCurColor = 1;
			if(nCurColor == 1)
				this.strColor = "white";
			else
				this.strColor = "black";
			bClick = true;
		}
		else if(g_nThreadID == 2) //建议走
		{
			String strRet = GoSendCmd("gg_genmove " + strColor);
			strRet.trim();
			String strCR = strRet.substring(2);
			if(GetCR(strCR) == 0) //为弃权
			{
				nMsgID = 22;
				bMsg = true;
			}
			else
			{
				// The hinted point becomes the cursor and waits for OK; it is not played.
				nGcol = g_nTempCol;
				nGrow = g_nTempRow;
				nSpakFlag = 1;
				bMove = true;
				bMsg = false;
				nMsgID = 0;
			}
		}
		else if(g_nThreadID == 3) //数子
		{
			String strRet = GoSendCmd("estimate_score");
			strRet.trim(); //形如 = W+2.64 (...)
			// Example: "= W+2.64 (...)" leaves "W+2.64 (...)", with winner letter W, and the text
			// between the sign and "(" parses to 2.64. Any letter other than W is reported as a
			// black win.
			String strTemp = strRet.substring(2);
			strRet = strTemp.substring(0, 1);
			int n = strTemp.indexOf('(');
			String strTemp2 = strTemp.substring(2, n);
			float ff = Float.parseFloat(strTemp2);
			if(strRet.equalsIgnoreCase("W"))
				strMsg = "白棋胜" + String.valueOf(ff) + "子!";
			else
				strMsg = "黑棋胜" + String.valueOf(ff) + "子!";
			nMsgID = 12;
			bMsg = true;
		}
		g_bThreadRun = false; 
		postInvalidate();
	}
	
	private void myExit()
	{
		// Ends the hosting activity.
		myAct.finish();
	}

	/**
	 * Stops the clock loop and releases the music player and the sound pool, setting both to null
	 * so a second call does nothing more.
	 */
	public void myDes() //释放音乐播放器
	{
		myTimer.removeMessages(0);
		if(myPlayer != null)
		{
			if(myPlayer.isPlaying())
				myPlayer.stop();
			myPlayer.release();
			myPlayer = null;
		}
		if(mySound != null)
		{
			mySound.release();
			mySound = null;
		}
	}
	
	/**
	 * Implemented in the native library loaded below; GoSendCmd returns the engine's text reply.
	 */
	public native  String GoInit(float nVal);
	public native  String GoSendCmd(String strCmd);
	
	/**
	 * One played point as a 0-based column and row.
	 */
	class Coor
	{
		int nCol;
		int nRow;
	}
	
	/**
	 * Loads the native engine when the class is first used, before any native call.
	 */
	static
	{
		System.loadLibrary("happygo");
	}
	
	/**
	 * Drives the clock on the thread that created it; each message calls UpData, which schedules
	 * the next one.
	 */
	class RefreshHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			GameView.this.UpData(msg.what);
		}
		
		/**
		 * Removes any pending tick before posting a new one, so at most one message with code 0 is
		 * queued.
		 */
		public void sleep(int delayMillis, int nWhat)
		{
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(nWhat), delayMillis);	
		}
	}
}
