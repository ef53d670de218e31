/*
 * Lets a user load a photo, stamp clip-art items and frame overlays onto it pixel by pixel, flip
 * it, undo the last change and save the result to the media store. onCreate builds the window,
 * loads settings, finds and wires the buttons, lays out every view and shows the ad strip; onStart
 * starts the control thread and reloads the working photo from a temp JPEG. bImage1 is the working
 * photo shown in iImage and bImage2 its undo snapshot: each edit copies bImage1 into bImage2
 * through SetUndo before changing it, and writes the result with SaveTemp after. Mode (NONE, ART,
 * FRAME, FLIP) and ARTMode (MOVE, SIZE, ROTATE) decide what touches and buttons do. A pressed
 * button is enlarged by SuperButton, and the control thread shrinks it back on its next tick
 * through runOnUiThread.
 */
package com.tortevia.holidayframeitlite;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class holidayframeitlite extends Activity
{
	int USEUNDO = 1;
	/**
	 * Longest side, in pixels, that a loaded photo may keep; LoadAnImage and LoadTemp shrink
	 * anything larger to it.
	 */
	int MAXX = 640;
	int MAXY = 480;	
	/**
	 * Values for Mode. FLIP hides the editing buttons and leaves only the three flip buttons, and
	 * touches are ignored in it.
	 */
	int NONE=0;    int ART=1;     int FRAME=2;	  int FLIP=3;
	int AppVer;
	Bitmap OldImage;
	Bitmap ImBmp;
	String ImFile;


	int Mode = NONE;
	
	/**
	 * Saved by the menu key when it switches to FLIP, and put back into Mode on the next press.
	 */
	int LastMode = NONE; 
	/**
	 * Values for ARTMode, which says what a drag does to the clip-art item: move its overlay,
	 * change its zoom or change its angle.
	 */
	int MOVE=0;
	int SIZE=1;
	int ROTATE=2;
	int ARTMode = MOVE;
	Bitmap resizedBitmap = null;
	
	
	/**
	 * Subtracted from the finger position when the overlay is dragged. At 0 the overlay's top-left
	 * corner follows the finger.
	 */
	int ImOfsX =0;
	int ImOfsY =0;
	/**
	 * KPress plays the beep only when this is 1.
	 */
	int SoundOn=0;
	/**
	 * Alpha the item overlay is given while it is dragged in MOVE mode.
	 */
	int ALPHA=200;
	
	/**
	 * Set to 1 once a photo is in bImage1; NewSaveImage, SetFrame, SetImage and the touch drag do
	 * nothing while it is 0.
	 */
	int CanMerge=0;
	int MakeImages = 0;
	/**
	 * 1 after the finger lifts and 0 while it is down or moving; onTouchEvent calls SetButtons
	 * only when this value changes.
	 */
	int ShowButtons=0;
	/**
	 * Set to 1 while the gallery picker is open and back to 0 when a picked photo has been loaded.
	 */
	int Loading=0;
	
	// Windows Elements
	
	ImageButton Prev, Place, Next, Rotate, Resize, Pickart, Pickframe, Load, Save;
	ImageButton Undo, FlipH, FlipV, FlipDone,Plop,BuyLink;
	
	/**
	 * The layout params are kept as fields so later code can change x, y, width and height in
	 * place and apply them again with setLayoutParams.
	 */
	AbsoluteLayout.LayoutParams lpImage;
	AbsoluteLayout.LayoutParams lpArt;
	AbsoluteLayout.LayoutParams lpFrame;
	AbsoluteLayout.LayoutParams lpPrev;
	AbsoluteLayout.LayoutParams lpPlace;
	AbsoluteLayout.LayoutParams lpNext;
	AbsoluteLayout.LayoutParams lpRotate;
	AbsoluteLayout.LayoutParams lpResize;
	AbsoluteLayout.LayoutParams lpPickart;
	AbsoluteLayout.LayoutParams lpPickframe;
	AbsoluteLayout.LayoutParams lpUndo;
	AbsoluteLayout.LayoutParams lpLoad;
	AbsoluteLayout.LayoutParams lpSave;
	
	AbsoluteLayout.LayoutParams lpI;
	AbsoluteLayout.LayoutParams lpF;
	AbsoluteLayout.LayoutParams lpIm;
	
	AbsoluteLayout.LayoutParams lpFlipH;
	AbsoluteLayout.LayoutParams lpFlipV;
	AbsoluteLayout.LayoutParams lpFlipDone;
	AbsoluteLayout.LayoutParams lpBuyLink;
	
	ImageView iFrame;
	ImageView iImage;
	ImageView iItem;
	
	/**
	 * bImage1 is the working photo, bImage2 the undo snapshot, bFrame the frame scaled to the
	 * photo and bItem the clip-art item as decoded from resources.
	 */
	Bitmap bImage1, bImage2, bFrame, bItem,Art;
	/**
	 * thisItem is the editable copy of the item; DropImage is the zoomed and rotated version that
	 * the overlay shows and DropItem stamps.
	 */
	Bitmap thisItem, DropImage;
	Bitmap mBitmap;
	Bitmap Image;
	Bitmap ScBmp;
	Bitmap Logo3;
	Bitmap Frame;
	ImageView i2;
	Bitmap.Config config;
	
	private SoundPool _soundPool;	
	
	AbsoluteLayout AL;
	int ScreenHeight;
	int ScreenWidth;
	int ImageHeight;
	int ImageWidth;
	int ScreenFlipped;
	int FrameHeight;
	int FrameWidth;
	
	/**
	 * Size of the photo view in pixels, used to map between screen and photo coordinates.
	 */
	int realX;
	int realY;
	/**
	 * Ratio between photo and view. Its direction depends on the method that set it last: DoItem
	 * stores view over photo, while DropItem, LoadAnImage and LoadTemp store photo over view.
	 */
	float ScaleX=1.0f;
	float ScaleY=1.0f;
	float Scale=1.0f;
	
	// Ads
	
	AdView ad;
	AbsoluteLayout.LayoutParams lpad;
	AdStripListener AdsListener;
	
	
	/**
	 * Fractions of the screen size, filled by SetCoords and used for button placement.
	 */
	int halfX;
	int halfY;
	int qtrX;
	int qtrY;
	int fifthX;
	int fifthY;
	int x6;
	int y6;
	
	
	
	/**
	 * Prev, Next, Place, Rotate and Resize return early while CanNav is 0; Pickart, Pickframe and
	 * LoadTemp set it to 1. CanUndo chooses the Undo icon.
	 */
	int CanNav =0;
	int CanUndo=0;
	
	
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // The order matters: Begin sets the content view and screen size that StartStuff needs to
        // find views, MakeButtons uses the buttons StartStuff found, and CreateAds changes lpI,
        // which SetCoords sets.
        Begin();
        StartStuff();
        MakeButtons();
        SetCoords();
        CreateAds();
    }  

	/**
	 * Shows the ad strip across the top, moves the photo view below it and lays a buy button over
	 * the top. AdsShowing=1 makes the control thread keep the top row of buttons hidden until
	 * HideAds runs.
	 */
	void CreateAds()
	{
		AdsShowing=1;
		AdsListener = new AdStripListener();
		
		ad = (AdView) findViewById(R.id.thead);
		
		lpad = (AbsoluteLayout.LayoutParams) ad.getLayoutParams();
		
		// Before layout the ad view can report a small or zero height. Below 48 the strip is given
		// 60: with getHeight 0 the photo view starts at y=60 and is ScreenHeight-60 tall.
		int ii=ad.getHeight();
		if (ii<48) {ii=60;}
		
		
		lpad.x=0;lpad.height=ii; lpad.y=0; lpad.width=ScreenWidth;
		
		ad.setLayoutParams(lpad);
		
		ad.setVisibility(View.VISIBLE);
		
		ad.setPrimaryTextColor(0xFFFFFFFF);
		ad.setBackgroundColor(0xFF0000FF);
		ad.setSecondaryTextColor(0xFFCCCCCC);
		ad.setAdListener(AdsListener);
		
		lpI.x=0; lpI.y=ii;
		lpI.height=ScreenHeight-ii;
		lpI.width=ScreenWidth;
		
		iImage.setLayoutParams(lpI);
		
		
		BuyLink = (ImageButton) findViewById(R.id.buy);

		lpBuyLink = (AbsoluteLayout.LayoutParams) BuyLink.getLayoutParams();
		
		// The buy button sits 2 pixels below the strip and is a sixth of the screen high; it opens
		// a market details page through ACTION_VIEW.
		lpBuyLink.x=0;lpBuyLink.y=ii+2;lpBuyLink.height=ScreenHeight/6; lpBuyLink.width=ScreenWidth;
		
		BuyLink.setLayoutParams(lpBuyLink);
		BuyLink.setVisibility(View.VISIBLE);
		BuyLink.setImageResource(R.drawable.new_buy);
		BuyLink.bringToFront();

        BuyLink.setOnClickListener(new View.OnClickListener()
		{
        	public void onClick(View v) 
        	{
				startActivity(new Intent(Intent.ACTION_VIEW,	Uri.parse("market://details?id=com.example.holidayframeit")));
        	}
		});
		
		
		
		ad.bringToFront();
		
		// The top row is hidden so it does not sit under the ad strip and the buy button.
		Prev.setVisibility(View.INVISIBLE);
		Place.setVisibility(View.INVISIBLE);
		Next.setVisibility(View.INVISIBLE);
		Rotate.setVisibility(View.INVISIBLE);
		Resize.setVisibility(View.INVISIBLE);
		
		
		
	}
	
	/**
	 * Called on each finger-up and after each photo load. Does nothing unless DEMO is nonzero and
	 * ads are showing, so the top row comes back only once.
	 */
	void  HideAds()
	{
		if ((DEMO==0)||(AdsShowing==0)){return;}
		
		
		
		AdsShowing=0;
		
		Prev.setVisibility(View.VISIBLE);
		Place.setVisibility(View.VISIBLE);
		Next.setVisibility(View.VISIBLE);
		Rotate.setVisibility(View.VISIBLE);
		Resize.setVisibility(View.VISIBLE);
		
		Prev.bringToFront();
		Place.bringToFront();
		Next.bringToFront();
		Rotate.bringToFront();
		Resize.bringToFront();
		
		
		// The photo view gets the whole screen back now that the strip is gone.
		lpI.x=0; lpI.y=0;
		lpI.height=ScreenHeight;
		lpI.width=ScreenWidth;
		
		iImage.setLayoutParams(lpI);
		
		
		// y=-11 with height 10 puts the ad view wholly above the top edge, as well as hiding it.
		lpad.x=1;lpad.height=10; lpad.y=-11; lpad.width=10;
		ad.setLayoutParams(lpad);
		ad.setVisibility(View.INVISIBLE);
		
		BuyLink.setVisibility(View.INVISIBLE);
		
		
	}
	
	/**
	 * LifeState tracks the life cycle: 0 means not started, 1 running, 2 paused, 3 stopped. While
	 * it is 2 the control thread skips its ticks, and LifeState=1 lets them run again.
	 */
	protected void onResume() 
	{
		LifeState=1;
		super.onResume();
	}
	
	
    
    protected void onPause()
    {
    	LifeState=2;
    	super.onPause();
    }
                
    /**
     * LifeState=3, and dropping the thread's reference, make the control thread leave its loop
     * within one 250 ms tick. Settings are written here, so they persist even if the process is
     * killed later.
     */
    protected void onStop()
    {
    	LifeState=3;
    	DT("**** GRACEFULL EXIT **********");
    	SaveStuff();
    	theCTLThread=null;
    	super.onStop();
    }
    
    protected void onStart()
    {

    	super.onStart();
		// A Thread can be started only once, so onStop drops the reference and a new thread is
		// built here; an old thread sees it was replaced and ends.
		if (theCTLThread==null){theCTLThread=new CTLThread();}
		theCTLThread.start();
		LifeState=1;
    	// Brings back the working photo that SaveTemp last wrote, so edits survive the activity
    	// being stopped.
    	LoadTemp();	
    }
    


	/**
	 * Puts every button back to its small size: five equal squares per row, fifthX wide. Example:
	 * at 480x800 each button is 96x96. The bottom row starts at y=800-96=704.
	 */
	void NormalButtons()
    {
	    int bx=fifthX;
	    int by=fifthX;
	    
    	lpPrev.x=0; lpPrev.y=0; lpPrev.height=by; lpPrev.width=bx;
    	Prev.setLayoutParams(lpPrev);
    	
    	lpNext.x=fifthX; lpNext.y=0; lpNext.height=by; lpNext.width=bx;
    	Next.setLayoutParams(lpNext);
    	
    	lpPlace.x=fifthX*2; lpPlace.y=0; lpPlace.height=by; lpPlace.width=bx;
    	Place.setLayoutParams(lpPlace);
    	
    	lpResize.x=fifthX*3; lpResize.y=0; lpResize.height=by; lpResize.width=bx;
    	Resize.setLayoutParams(lpResize);
    	
    	lpRotate.x=fifthX*4; lpRotate.y=0; lpRotate.height=by; lpRotate.width=bx;
    	Rotate.setLayoutParams(lpRotate);
    	
    	lpPickart.x=0; lpPickart.y=ScreenHeight-by; lpPickart.height=by; lpPickart.width=bx;
    	Pickart.setLayoutParams(lpPickart);

    	lpPickframe.x=fifthX; lpPickframe.y=ScreenHeight-by; lpPickframe.height=by; lpPickframe.width=bx;
    	Pickframe.setLayoutParams(lpPickframe);

    	lpUndo.x=fifthX*2; lpUndo.y=ScreenHeight-by; lpUndo.height=by; lpUndo.width=bx;
    	Undo.setLayoutParams(lpUndo);

    	lpLoad.x=fifthX*3; lpLoad.y=ScreenHeight-by; lpLoad.height=by; lpLoad.width=bx;
    	Load.setLayoutParams(lpLoad);
    	
    	lpSave.x=fifthX*4; lpSave.y=ScreenHeight-by; lpSave.height=by; lpSave.width=bx;
    	Save.setLayoutParams(lpSave);
    	
    	MegaButton=0;
    
    }

	/**
	 * Codes passed to SuperButton and stored in MegaButton; 0 means no button is enlarged.
	 */
	int PREV=1,NEXT=2,PLACE=3,PSIZE=4,PROTATE=5,IMAGES=6,FRAMES=7,UNDO=8,LOAD=9,SAVE=10,MegaButton=0;
	
	// Enlarges the last pressed button; the control thread shrinks it back
	void SuperButton(int ButtonNumber)
	{
		// The enlarged size is a quarter of the screen each way. At 480x800 that is 120x200
		// instead of 96x96.
		int bx=ScreenWidth/4;
		int by=ScreenHeight/4;
		int dipy=ScreenHeight/10;
		
		// Only one button is large at a time: the one enlarged before is first put back to normal
		// size.
		if (MegaButton!=0){NormalButtons();}
		MegaButton=ButtonNumber;

		if (MegaButton==PREV)
        {lpPrev.x=0; lpPrev.y=0; lpPrev.height=by; lpPrev.width=bx;
    	 Prev.setLayoutParams(lpPrev); 
    	 Prev.bringToFront();}
		
		if (MegaButton==NEXT)
        {lpNext.x=fifthX; lpNext.y=0; lpNext.height=by; lpNext.width=bx;
    	 Next.setLayoutParams(lpNext); 
    	 Next.bringToFront();}
		
    	if (MegaButton==PLACE)
        {lpPlace.x=fifthX*2; lpPlace.y=0; lpPlace.height=by; lpPlace.width=bx;
    	Place.setLayoutParams(lpPlace); 
    	 Place.bringToFront();}
    
    	if (MegaButton==PSIZE)
        {lpResize.x=ScreenWidth-bx*2; lpResize.y=0; lpResize.height=by; lpResize.width=bx;
    	Resize.setLayoutParams(lpResize); 
    	 Resize.bringToFront();}
    	
    	if (MegaButton==PROTATE)
    	{lpRotate.x=ScreenWidth-bx; lpRotate.y=0; lpRotate.height=by; lpRotate.width=bx;
    	Rotate.setLayoutParams(lpRotate); 
    	 Rotate.bringToFront();}

    	if (MegaButton==IMAGES)
    	{lpPickart.x=0; lpPickart.y=ScreenHeight-(fifthY+dipy/2); lpPickart.height=by; lpPickart.width=bx;
    	Pickart.setLayoutParams(lpPickart);
    	 Pickart.bringToFront(); }
    	
    	if (MegaButton==FRAMES)
        {lpPickframe.x=fifthX; lpPickframe.y=ScreenHeight-(fifthY+dipy/2); lpPickframe.height=by; lpPickframe.width=bx;
    	 Pickframe.setLayoutParams(lpPickframe);
    	 Pickframe.bringToFront(); }
    	
    	if (MegaButton==UNDO)
    	{lpUndo.x=fifthX*2; lpUndo.y=ScreenHeight-(fifthY+dipy/2); lpUndo.height=by; lpUndo.width=bx;
    	Undo.setLayoutParams(lpUndo);
    	 Undo.bringToFront(); }

    	if (MegaButton==LOAD)
    	{lpLoad.x=ScreenWidth-bx; lpLoad.y=ScreenHeight-(fifthY+dipy/2); lpLoad.height=by; lpLoad.width=bx;
    	Load.setLayoutParams(lpLoad);
   	 Load.bringToFront(); }
    	
    	if (MegaButton==SAVE)
    	{lpSave.x=ScreenWidth-bx*2; lpSave.y=ScreenHeight-(fifthY+dipy/2); lpSave.height=by; lpSave.width=bx;
    	Save.setLayoutParams(lpSave);
   	 Save.bringToFront(); }
    	
	}

    void Say(String st)
    {
    	  Toast.makeText(this,st, Toast.LENGTH_SHORT).show();    	
    }
    
    /**
     * Works out the screen fractions, then places the flip buttons, the three image views and the
     * ten buttons. Called from MakeButtons and again from onCreate and onConfigurationChanged, so
     * it must run after every view it touches has been looked up.
     */
    void SetCoords()
    {

    	halfX=ScreenWidth/2;
    	halfY=ScreenHeight/2;
    	qtrX=ScreenWidth/4;
    	qtrY=ScreenHeight/4;
    	fifthX=ScreenWidth/5;
    	fifthY=ScreenHeight/5;
    	x6=ScreenWidth/6;
    	y6=ScreenHeight/6;

	    // Height equals width, fifthX, so every small button is square.
	    int bx=fifthX;
	    int by=fifthX;
	    

	    lpFlipH=(AbsoluteLayout.LayoutParams) FlipH.getLayoutParams();
		// The flip buttons are centred on the screen's middle. At 480x800, fifthX=96 and
		// fifthY=160: FlipH is 192x160 at (0,320), FlipV 96x320 at (192,240) and FlipDone 96x160
		// at (336,320).
		lpFlipH.x=0; lpFlipH.y=ScreenHeight/2-fifthY/2; lpFlipH.height=fifthY; lpFlipH.width=fifthX*2;
		FlipH.setLayoutParams(lpFlipH);

	    lpFlipV=(AbsoluteLayout.LayoutParams) FlipV.getLayoutParams();
	    lpFlipV.x=fifthX*2; lpFlipV.y=ScreenHeight/2-fifthY; lpFlipV.height=fifthY*2; lpFlipV.width=fifthX;
		FlipV.setLayoutParams(lpFlipV);
		
		lpFlipDone=(AbsoluteLayout.LayoutParams) FlipDone.getLayoutParams();
	    lpFlipDone.x=(int) (fifthX*3.5); lpFlipDone.y=ScreenHeight/2-fifthY/2; lpFlipDone.height=fifthY; lpFlipDone.width=fifthX;
		FlipDone.setLayoutParams(lpFlipDone);


			lpI=(AbsoluteLayout.LayoutParams) iImage.getLayoutParams();
			lpI.x=0; lpI.y=0; lpI.height=ScreenHeight; lpI.width=ScreenWidth;
			iImage.setLayoutParams(lpI);
			iImage.bringToFront();

	// The item overlay and the frame overlay both span the full screen here at alpha 160;
	// LoadImage and DoItem later size the item overlay to the item itself.
	iItem.setImageBitmap(bFrame);
	lpIm=(AbsoluteLayout.LayoutParams) iItem.getLayoutParams();
	lpIm.x=0; lpIm.y=0; lpIm.height=ScreenHeight; lpIm.width=ScreenWidth;
	iItem.setLayoutParams(lpIm);

	iItem.setVisibility(View.VISIBLE);
	iItem.bringToFront();
	iItem.setAlpha(160);
	
	iFrame.setImageBitmap(bFrame);
	lpF=(AbsoluteLayout.LayoutParams) iFrame.getLayoutParams();
	lpF.x=0; lpF.y=0; lpF.height=ScreenHeight; lpF.width=ScreenWidth;
	iFrame.setLayoutParams(lpF);

	
	
	iFrame.setVisibility(View.VISIBLE);
	iFrame.bringToFront();
	iFrame.setAlpha(160);
    	
    	
    	lpPrev=(AbsoluteLayout.LayoutParams) Prev.getLayoutParams();
    	lpPrev.x=0; lpPrev.y=0; lpPrev.height=by; lpPrev.width=bx;
    	Prev.setLayoutParams(lpPrev);
    	
    	
    	lpNext=(AbsoluteLayout.LayoutParams) Next.getLayoutParams();
    	lpNext.x=bx; lpNext.y=0; lpNext.height=by; lpNext.width=bx;
    	Next.setLayoutParams(lpNext);
    	

    	
    	lpPlace=(AbsoluteLayout.LayoutParams) Place.getLayoutParams();
    	lpPlace.x=bx*2; lpPlace.y=0; lpPlace.height=by; lpPlace.width=bx;
    	Place.setLayoutParams(lpPlace);
    	
    	lpResize=(AbsoluteLayout.LayoutParams) Resize.getLayoutParams();
    	lpResize.x=bx*3; lpResize.y=0; lpResize.height=by; lpResize.width=bx;
    	Resize.setLayoutParams(lpResize);
    	
	    lpRotate=(AbsoluteLayout.LayoutParams) Rotate.getLayoutParams();
	    lpRotate.x=bx*4; lpRotate.y=0; lpRotate.height=by; lpRotate.width=bx;
		Rotate.setLayoutParams(lpRotate);

		
		lpPickart=(AbsoluteLayout.LayoutParams) Pickart.getLayoutParams();
		lpPickart.x=0; lpPickart.y=ScreenHeight-by; lpPickart.height=by; lpPickart.width=bx;
		Pickart.setLayoutParams(lpPickart);

		lpPickframe=(AbsoluteLayout.LayoutParams) Pickframe.getLayoutParams();
		lpPickframe.x=bx; lpPickframe.y=ScreenHeight-by; lpPickframe.height=by; lpPickframe.width=bx;
		Pickframe.setLayoutParams(lpPickframe);

		lpUndo=(AbsoluteLayout.LayoutParams) Undo.getLayoutParams();
		lpUndo.x=bx*2; lpUndo.y=ScreenHeight-by; lpUndo.height=by; lpUndo.width=bx;
		Undo.setLayoutParams(lpUndo);

		lpLoad=(AbsoluteLayout.LayoutParams) Load.getLayoutParams();
		lpLoad.x=bx*3; lpLoad.y=ScreenHeight-by; lpLoad.height=by; lpLoad.width=bx;
		Load.setLayoutParams(lpLoad);
		
		lpSave=(AbsoluteLayout.LayoutParams) Save.getLayoutParams();
		lpSave.x=bx*4; lpSave.y=ScreenHeight-by; lpSave.height=by; lpSave.width=bx;
		Save.setLayoutParams(lpSave);

		
		// Buttons are raised last so they lie above the photo and both overlays; in AbsoluteLayout
		// the last view brought to front is drawn on top.
		Prev.bringToFront();
		Place.bringToFront();
		Next.bringToFront();
		Rotate.bringToFront();
		Resize.bringToFront();
		FlipDone.bringToFront();
		FlipV.bringToFront();
		FlipH.bringToFront();
		
		Pickart.bringToFront();
		Pickframe.bringToFront();
		Load.bringToFront();
		Save.bringToFront();
		Undo.bringToFront();
    }

    /**
     * Sets up a full-screen window without a title, reads the display size and makes the working
     * directory. requestWindowFeature must run before setContentView, or the framework throws.
     */
    void Begin()
    {
		Window win= getWindow();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);

        DisplayMetrics dm = new DisplayMetrics(); 

	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    // Until a photo is loaded, the image size and the paste area are taken to be the screen
	    // size, and the cursor starts at the centre.
	    ScreenHeight= dm.heightPixels;
	    ScreenWidth= dm.widthPixels;
	    ImageHeight= dm.heightPixels;
	    ImageWidth= dm.widthPixels;
	    mCurX=ScreenWidth/2;
	    mCurY=ScreenHeight/2;
	    
	    pic_width=ScreenWidth;
	    pic_height=ScreenHeight;
	    
	    DT("*********** START ***************");
	    // mkdir creates one level at a time, so the parent folder is made first and then the
	    // frameit folder inside it; an existing folder is left as it is.
	    workdir = Environment.getExternalStorageDirectory() +"/tcow";
	    
		File file = new File(workdir);
		file.mkdir();
		workdir = workdir +"/frameit";
	    
		file = new File(workdir);
		file.mkdir();

	  
	    // Needs workdir, which is set just above.
	    LoadStuff();
	    
	}
    
    /**
     * Reads frameit.cfg: one int AppVer, then 16 ints into AppSettings, in the big-endian order
     * DataOutputStream writes. Any failure, including a missing or short file, sets all 16
     * settings to 0.
     */
    void LoadStuff()
    {
	    String fname=workdir+"/frameit.cfg";	
	    // Set before reading, so a missing file leaves AppVer at 0.
	    AppVer=0;
	  try 
	  {
		File f = new File(fname);
		DataInputStream isr = new DataInputStream(new FileInputStream(f));
		AppVer = isr.readInt();
  	    for (int i = 0; i < 16; i++) {AppSettings[i] = isr.readInt();}
		isr.close();
	  } catch (Exception e) 
		{
		  	    for (int i = 0; i < 16; i++) {AppSettings[i]=0;}
		}
}
    
 /**
  * Writes AppVer and the 16 settings in the order LoadStuff reads them. A write error is only
  * printed, and the old file may then be left cut short.
  */
 void SaveStuff()
 {
	    String fname=workdir+"/frameit.cfg";	
	    File ffile = new File(fname);	
	 try 
	 {
		   DataOutputStream osw = new DataOutputStream(new FileOutputStream(ffile));
		   
		   osw.writeInt(AppVer);

		   for (int i = 0; i < 16; i++) {osw.writeInt(AppSettings[i]);}

		   osw.flush();
		   osw.close();
	  } catch (IOException e1) 
	    {
		  e1.printStackTrace();
		}
		  		  
	}
	

    

    /**
     * Wires all button handlers. Depends on StartStuff having looked up Rotate, Resize, Place,
     * Pickart and the others.
     */
    void MakeButtons()
    {

    	// The flip buttons start hidden; onActivityResult, the menu key and onConfigurationChanged
    	// show them.
    	FlipH=(ImageButton) findViewById(R.id.fliph); 
    	lpFlipH=(AbsoluteLayout.LayoutParams) FlipH.getLayoutParams();
    	FlipH.setVisibility(View.INVISIBLE);
    	FlipH.setImageResource(R.drawable.fliphxml);
	
    	
    	FlipH.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v) 
    		{
    			flipHorizontal();
    			SetButtons();
    		}
    	});

    	
    	FlipV=(ImageButton) findViewById(R.id.flipv); 
    	lpFlipV=(AbsoluteLayout.LayoutParams) FlipV.getLayoutParams();
    	FlipV.setVisibility(View.INVISIBLE);
    	FlipV.setImageResource(R.drawable.flipvxml);
    	
    	FlipV.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v) 
    		{
    			flipVertical();
    			SetButtons();
    		}
    	});
 
    	FlipDone=(ImageButton) findViewById(R.id.flipdone); 
    	lpFlipDone=(AbsoluteLayout.LayoutParams) FlipDone.getLayoutParams();
    	FlipDone.setVisibility(View.INVISIBLE);
    	FlipDone.setImageResource(R.drawable.flipdxml);
    	
    	// Hides only the three flip buttons; Mode and the other buttons are not changed here.
    	FlipDone.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v) 
    		{
    			FlipDone.setVisibility(View.INVISIBLE);
    			FlipV.setVisibility(View.INVISIBLE);
    			FlipH.setVisibility(View.INVISIBLE);
    		}
    	});

    	FlipDone.setVisibility(View.INVISIBLE);
		FlipV.setVisibility(View.INVISIBLE);
		FlipH.setVisibility(View.INVISIBLE);
    	
    	// Plop is hidden and never shown again in this activity.
    	Plop=(ImageButton) findViewById(R.id.plop);
    	Plop.setVisibility(View.INVISIBLE);
    	
    	Plop.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v) 
    		{
    			KPress();
    			SetButtons();
    		}
    	});
    	
    	Rotate.setVisibility(View.VISIBLE);
    	Rotate.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v) 
    		{
    			// Ignored until a photo is loaded and navigation is on, and in FRAME mode. A
    			// second press switches ROTATE back to MOVE.
    			if ((ImagePicked!=1)||(CanNav==0)){return;}
    			if (Mode==FRAME){return;}
    			KPress();
    			if (ARTMode!=ROTATE){ARTMode=ROTATE;} else {ARTMode=MOVE;}
    			Say("Rotate");
    			SetButtons();
    			SuperButton(PROTATE);
    		}
    	});
    	
    	Resize.setVisibility(View.VISIBLE);
    	Resize.setOnClickListener(new View.OnClickListener()
    	{
  	
    		public void onClick(View v) 
    		{
    			// Same gates as Rotate; each press switches between SIZE and MOVE.
    			if ((ImagePicked!=1)||(CanNav==0)){return;}
    			if (Mode==FRAME){return;}
    			Say("Resize");
    			KPress();
    			if (ARTMode!=SIZE){ARTMode=SIZE;} else {ARTMode=MOVE;}
    			SetButtons();
    			SuperButton(PSIZE);
    		}
    	});
    	
    	Prev=(ImageButton) findViewById(R.id.prev); 
    	Prev.setVisibility(View.VISIBLE);
        Prev.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v) 
    		{
   			
    			// Presses before a photo is loaded do nothing.
    			if (ImagePicked==1)
    			{
    				if (CanNav==0){return;}
    				KPress();
    				// Rotation and drag totals are cleared before the next item is built.
    				rotImage=0;scaledX=0;scaledY=0;
    			
    				if (Mode==ART)
    				{
    					// Wraps below 1 to MAXIMAGE: from item 1, Prev goes to 10.
    					ImageNumber--;
    					if (ImageNumber<1){ImageNumber=MAXIMAGE;}
    					DoItem();
    					ARTMode=MOVE;
    				}
    			
    				if (Mode==FRAME)
    				{
    					// Frames wrap the same way between 1 and MAXFRAME.
    					FrameNumber--;
    					if (FrameNumber<1){FrameNumber=MAXFRAME;}
    					SetButtons();
						LoadFrame(FrameNumber);
    				}
   					SuperButton(PREV);
   					// LoadFrame and DoItem bring the overlays to front, so all the buttons are
   					// raised again to stay on top.
   					Prev.bringToFront();
   					Place.bringToFront();
   					Next.bringToFront();
   					Rotate.bringToFront();
   					Resize.bringToFront();
   					Pickart.bringToFront();
   					Pickframe.bringToFront();
   					Load.bringToFront();
   					Save.bringToFront();
   					Undo.bringToFront();
    			}
    		}
    	});
        
    	
     	Place.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v) 
    		{
    			if (ImagePicked!=1){return;}
    			if (CanNav==0){return;}
    			// In SIZE or ROTATE, the first press only returns to MOVE. A press in MOVE takes the
    			// undo snapshot, stamps the item, recentres the overlay and writes the temp file.
    			if (ARTMode!=MOVE){if (Mode==FRAME){Say("Place Frames");};if (Mode==ART){Say("Place Images");}ARTMode=MOVE;SetButtons();}
    			else {
    			
    			// DropFrame takes its own undo snapshot and writes the temp file.
    			if (Mode==FRAME){DropFrame();Say("Added");}
    			// The item is stamped at the overlay's position, then the overlay goes back to the
    			// screen centre for the next placement.
    			if (Mode==ART){SetUndo();DropItem();
    							lpIm.x=ScreenWidth/2;
    							lpIm.y=ScreenHeight/2;
    							iItem.setLayoutParams(lpIm);
    							Say("Added");SaveTemp();}
    			
    			// Undo becomes usable after any placement.
    			CanUndo=1;
    			KPress();
    			SetButtons();
    			SuperButton(PLACE);
    		}}
    	});
    	
    	Next=(ImageButton) findViewById(R.id.next); 
        Next.setVisibility(View.VISIBLE);
    	Next.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v) 
    		{

    			if (ImagePicked==1)
    			{
    				if (CanNav==0){return;}
    				KPress();
    				rotImage=0;scaledX=0;scaledY=0;
    			
    				if (Mode==ART)
    				{
    					ImageNumber++;
    					// Wraps past MAXIMAGE back to 1.
    					if (ImageNumber>MAXIMAGE){ImageNumber=1;}
    					DoItem();
    					ARTMode=MOVE;
    				}
    			
    				if (Mode==FRAME)
    				{
    					FrameNumber++;
    					if (FrameNumber>MAXFRAME){FrameNumber=1;}
    					LoadFrame(FrameNumber);
    					SetButtons();
    				}
    				SuperButton(NEXT);
   					Prev.bringToFront();
   					Place.bringToFront();
   					Next.bringToFront();
   					Rotate.bringToFront();
   					Resize.bringToFront();
   					Pickart.bringToFront();
   					Pickframe.bringToFront();
   					Load.bringToFront();
   					Save.bringToFront();
   					Undo.bringToFront();
    			
    			}

    		}
    	});
    	
    	Pickart.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v) 
    		{
    			if (ImagePicked!=1){return;}
    			KPress();
    			
    			// Switches to item placement: the item overlay shows, the frame overlay hides, and
    			// DoItem builds the overlay for the current ImageNumber.
    			Mode=ART;
        		iItem.setVisibility(View.VISIBLE);
        		iFrame.setVisibility(View.INVISIBLE);
    			CanNav=1; 
    			DoItem();
    			Say("Images");
    			SetButtons();
    			SuperButton(IMAGES);
    		}
    	});
        
    	Pickframe.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v) 
    		{
    			DT("Pickframe");
    			if (ImagePicked!=1){return;}
    			KPress();
    			// Switches to frame placement; LoadFrame shows the current frame scaled to the
    			// photo.
    			Mode=FRAME;
    			CanNav=1;
        		iItem.setVisibility(View.INVISIBLE);
        		iFrame.setVisibility(View.VISIBLE);
    			Say("Frames");
    			SetButtons();
    			LoadFrame(FrameNumber);
    			DT("superbuttons");
    			SuperButton(FRAMES);
    			DT("bring to fronts");
       			Prev.bringToFront();
       			Place.bringToFront();
       			Next.bringToFront();
       			Rotate.bringToFront();
       			Resize.bringToFront();
       			Pickart.bringToFront();
       			Pickframe.bringToFront();
       			Load.bringToFront();
       			Save.bringToFront();
       			Undo.bringToFront();
       			DT("buttondone");
    		}
    	});

        
    	Undo.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v) 
    		{
    			if (ImagePicked!=1){return;}
    			KPress();
    			Say("Undo");
    			// Restores the single snapshot in bImage2; CanUndo=0 gives Undo its other icon.
    			DoUndo();
        		CanUndo=0;
        		SetButtons();
        		SuperButton(UNDO);
    		}
    	});
        
		Load.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Request code 1; the picked photo comes back in onActivityResult.
				Loading=1;
				KPress();
				Say("Load Picture");
    			SetButtons();
    			SuperButton(LOAD);
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, 1);
    			}
		});
        
		Save.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				// Saving needs a photo; NewSaveImage also returns until CanMerge is 1.
 				if (ImagePicked==1)
    			{
 					NewSaveImage();
        			SetButtons();
        			KPress();SuperButton(SAVE);
	    				    			
    			}
			}
		});
        
        // Lays out the flip buttons and every other view now that all of them have been found.
        SetCoords();
        
    }
    
    
    
   void StartStuff()
   {
    	DT("Start Stuff");

		// Up to 16 streams on the music stream; the beep's sound id is kept for KPress.
		_soundPool = new SoundPool(16,AudioManager.STREAM_MUSIC, 100); 
		_playbackFile = _soundPool.load(this.getBaseContext() ,R.raw.beep,0 ); 

    	DT("set views");
    	
    	iFrame = (ImageView) findViewById(R.id.frimage);
    	iImage = (ImageView) findViewById(R.id.Timage);
    	iItem = (ImageView) findViewById(R.id.imimage);
    	
    	DT("load images");
        // Every bitmap field gets a decoded bitmap here, so later code can recycle it or read its
        // size without a null check.
        bImage1 = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
    	bImage2 = BitmapFactory.decodeResource(getResources(), R.drawable.zip);
    	bItem = BitmapFactory.decodeResource(getResources(), R.drawable.zip);
    	bFrame = BitmapFactory.decodeResource(getResources(), R.drawable.zip);
    	thisItem = BitmapFactory.decodeResource(getResources(), R.drawable.zip);
		DropImage = BitmapFactory.decodeResource(getResources(), R.drawable.zip);
		resizedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zip);
    	
    	
    	DT("set image");
    	
    	iItem.setImageBitmap(bItem);

    	lpIm=(AbsoluteLayout.LayoutParams) iItem.getLayoutParams();
    	lpIm.x=0; lpIm.y=0; lpIm.height=ScreenHeight; lpIm.width=ScreenWidth;
    	iItem.setLayoutParams(lpIm);
    
    	iItem.setVisibility(View.INVISIBLE);
    	iItem.bringToFront();
    	iItem.setAlpha(140);
        iItem.setScaleType(ImageView.ScaleType.FIT_XY);
    	iItem.setAdjustViewBounds(false);
        
    	iFrame.setImageBitmap(bFrame);
    	lpF=(AbsoluteLayout.LayoutParams) iFrame.getLayoutParams();
    	lpF.x=0; lpF.y=0; lpF.height=ScreenHeight; lpF.width=ScreenWidth;
    	iFrame.setLayoutParams(lpF);
    
    	iFrame.setVisibility(View.INVISIBLE);
    	iFrame.bringToFront();
    	iFrame.setAlpha(140);
        
    	iImage.setImageBitmap(bImage1);
    	lpI=(AbsoluteLayout.LayoutParams) iImage.getLayoutParams();
    	lpI.x=0; lpI.y=0; lpI.height=ScreenHeight; lpI.width=ScreenWidth;
    	iImage.setLayoutParams(lpI);
    	iImage.setVisibility(View.VISIBLE);
    	iImage.bringToFront();
    	
    	DT("layoutdone");
    	
    	bFrame = BitmapFactory.decodeResource(getResources(), R.drawable.zip);
      	bItem = BitmapFactory.decodeResource(getResources(), R.drawable.zip);

	    DT("return");
	    
        Prev = (ImageButton)findViewById(R.id.prev); 
        Place = (ImageButton)findViewById(R.id.putd); 
        Next = (ImageButton)findViewById(R.id.next); 
        Rotate = (ImageButton)findViewById(R.id.rotate); 
        Resize = (ImageButton)findViewById(R.id.resize); 
        Pickart = (ImageButton)findViewById(R.id.pickart); 
        Pickframe = (ImageButton)findViewById(R.id.pickframe); 
        Load=(ImageButton) findViewById(R.id.zoomin); 
        Save=(ImageButton) findViewById(R.id.zoomout); 
        Undo=(ImageButton) findViewById(R.id.undo); 
    
 
	 // These are the same images SetButtons uses for Undo when CanUndo is 0 and for Rotate and
	 // Resize in FRAME mode.
	 Prev.setImageResource(R.drawable.new_prevl);
	 Place.setImageResource(R.drawable.new_placel);
	 Next.setImageResource(R.drawable.new_nextl);
	 Rotate.setImageResource(R.drawable.new_rotl);
	 Resize.setImageResource(R.drawable.new_sizel);
	 Pickart.setImageResource(R.drawable.new_ch_picl);
	 Pickframe.setImageResource(R.drawable.new_ch_framel);
	 Load.setImageResource(R.drawable.new_load);
	 Save.setImageResource(R.drawable.new_savel);
	 Undo.setImageResource(R.drawable.new_undol); 
	 
 
   }
 
   
   String LoadThisFile;

   
   /**
    * Decodes the picked file and shrinks it so its longer side is at most MAXX, keeps it in
    * bImage1 as a mutable ARGB_8888 bitmap with a copy in bImage2, and shows it. A 2000x1500 photo
    * gets Scale=640/2000=0.32 and becomes 640x480; a 1000x1000 one takes the height branch, Scale
    * 0.64, 640x640.
    */
   void LoadAnImage(String st)
   {

	    DT("load Image");
	    LoadThisFile=st;
	    DT(st);
    	Scale=1.0f;

		DT("0");
	    Bitmap bm = BitmapFactory.decodeFile(LoadThisFile);
	    // A pick with no file path, or one that does not decode, keeps the current photo.
	    if (bm==null){return;}
    	// The old photo is freed before the new one is copied in; the later isRecycled checks stop
    	// a second recycle.
    	bImage1.recycle();
	    
		DT("1");
		ImageHeight= bm.getHeight();
	    ImageWidth= bm.getWidth();
	    
		DT("2");
    	ScaleX=1.0f;
    	ScaleY=1.0f;
		
	    String ds = "ImageX=" + ImageWidth;
		DT(ds);
	    ds = "ImageY=" + ImageHeight;
		DT(ds);
		
	    // Both branches use strict comparisons against the other side, so a square photo takes
	    // only the height branch.
	    if ((bm.getWidth()>MAXX)||(bm.getHeight()>MAXX)) { DT("3");
	    	if ((bm.getHeight()>MAXX)&&(bm.getHeight()>=bm.getWidth())){
	    		Scale=(float) MAXX/bm.getHeight();
	    		ScaleY=Scale;
	    	}
	    	DT("5");
	    	if ((bm.getWidth()>MAXX)&&(bm.getHeight()<bm.getWidth())){
	    		Scale=(float) MAXX/bm.getWidth();
	    		ScaleX=Scale;
	    	}
	    	DT("6");
	    	
	    	ImageHeight= (int) ((bm.getHeight()*Scale));
	    	ImageWidth=  (int) ((bm.getWidth()*Scale));
	    }
	    DT("7");
	    	
	    ds = "ImageX=" + ImageWidth;
		DT(ds);
	    ds = "ImageY=" + ImageHeight;
		DT(ds);
		
	    // Filtering is off, so the shrink picks nearest pixels; a photo already within MAXX is
	    // passed through at its own size.
	    Bitmap bmd1 = Bitmap.createScaledBitmap(bm, ImageWidth , ImageHeight , false);

 	    DT("8");
		// An unscaled photo comes back as bm itself, which bImage1 is still copied from.
		if (bmd1!=bm){bm.recycle();}
    	Bitmap.Config  config = Bitmap.Config.ARGB_8888;

		DT("9");
    	if (!bImage2.isRecycled()){bImage2.recycle();}
    	if (!bImage1.isRecycled()){bImage1.recycle();}
 	    	    
		DT("9.1");
	    // copy with true gives a mutable bitmap, which setPixel and setPixels in the stamp and
	    // flip code need.
	    bImage1 = bmd1.copy(config, true);
		DT("3");
	    bmd1.recycle();
	    
		DT("9.2");
    	bImage2= bImage1.copy(config, true);
	    
		DT("4");
	    iImage.setImageBitmap(bImage1);
	    iImage.bringToFront();
	    
		DT("5");
    	ImageHeight= bImage1.getHeight();
    	ImageWidth= bImage1.getWidth();
    	
    	DT("6");
    	 
    	// Loading a photo enables saving and merging and hides both overlays until a mode is
    	// picked again.
    	CanMerge=1;
		iItem.setVisibility(View.INVISIBLE);
		iFrame.setVisibility(View.INVISIBLE);
		
		DT("***************"); 
        ImagePicked=1;
        HideAds();
        
	    realX=iImage.getWidth();
	    realY=iImage.getHeight();
	    
	    ds="realx=" + realX;
	    DT(ds);
	    ds="realy=" + realY;
	    DT(ds);
	    
	    // Photo pixels per view pixel. A 640-wide photo in a 480-wide view gives 1.333.
	    ScaleX=(float) ImageWidth/realX;
	    ScaleY=(float) ImageHeight/realY;

    }
   
   void DisplayAll(){
    	iImage.setImageBitmap(bImage1);
   }
   
   void MergeImage()
   {
		bImage2.recycle();
    	bImage2= bImage1.copy(config, true);
   }
   
   void MergeFrame()
   {

   }
   
   
   Uri selectedImage;
   String filePath;
   
   
   /**
    * Only a successful pick is handled; a cancelled pick leaves everything as it was.
    */
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
		super.onActivityResult(requestCode, resultCode, data);

	    DT("ActivityResult");
	    
	    if (resultCode != RESULT_OK)  
	    {return; }
	    else{
	    	
	    ScreenRotated=0;
	    LoadThisFile=data.toString();
	    DT(LoadThisFile);
        ImagePicked=1;
        selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
       
        // The picked content URI is resolved to a file path through its DATA column, since
        // LoadAnImage decodes a path.
        Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(filePathColumn[0]);
        cursor.moveToFirst();
        LoadThisFile = cursor.getString(column_index);      
        LoadAnImage(LoadThisFile);
        ShowButtons=1;
    	SetButtons();
		CanMerge=1;
		HaveImage=1;
		Loading=0;
	  
	    // Snapshots the new photo and writes it to the temp file, so it comes back after a
	    // restart.
	    SetUndo();
    	ControlsShowing=1;
    	ShowControls();
    	
	    // The flip buttons are offered right after a load so the photo can be turned the right
	    // way; Mode is not changed.
	    FlipDone.setVisibility(View.VISIBLE);
		FlipV.setVisibility(View.VISIBLE);
		FlipH.setVisibility(View.VISIBLE);
		FlipDone.bringToFront();
		FlipV.bringToFront();
		FlipH.bringToFront();
		
	    } 
      }
   
   /**
    * D-pad left and right step through frames with the same wrap as Prev and Next, in any mode.
    * Menu switches between the normal controls and FLIP mode, saving Mode in LastMode and
    * restoring it on the next press.
    */
   @Override 
   public boolean onKeyDown(int keyCode, KeyEvent event) 
   {
   
           if (keyCode== KeyEvent.KEYCODE_DPAD_LEFT ) 
           {
         	  FrameNumber--;
        		if (FrameNumber<1){FrameNumber=MAXFRAME;} 
        		LoadFrame(FrameNumber);
        		
           }
           
           if (keyCode== KeyEvent.KEYCODE_DPAD_RIGHT ) 
           {
      		FrameNumber++;
          	if (FrameNumber>MAXFRAME){FrameNumber=1;}
           	LoadFrame(FrameNumber);
           }
           
           if (keyCode== KeyEvent.KEYCODE_MENU ) 
           {
        	   if (ControlsShowing==1)
        	   {
        		   ControlsShowing=0; 
               		LastMode=Mode;
                	Mode=FLIP;
                	SetButtons();
                 	HideControls();

 		    	    FlipDone.setVisibility(View.VISIBLE);
 					FlipV.setVisibility(View.VISIBLE);
 					FlipH.setVisibility(View.VISIBLE);
 					FlipDone.bringToFront();
 					FlipV.bringToFront();
 					FlipH.bringToFront();
        	   }
        	   else 
        	   {
        		   ControlsShowing=1; 
               		Mode=LastMode;
                	SetButtons();
                	ShowControls();

		    	    FlipDone.setVisibility(View.INVISIBLE);
					FlipV.setVisibility(View.INVISIBLE);
					FlipH.setVisibility(View.INVISIBLE);
        	   }
               	
           }
           
           // Only the back key is passed on to the system
           if (keyCode== KeyEvent.KEYCODE_BACK ) 
                {return super.onKeyDown(keyCode, event);}
           
           return false; 
           }       
   
   
  
   
   /**
    * Decodes frame FrNum, 0 to 4, scales it to the photo and shows it at full alpha. Any other
    * number leaves bFrame null and shows nothing new.
    */
   void LoadFrame(int FrNum)
	{
		DT("LoadFrame");
		// The old frame is freed before the next one is decoded.
		if (!bFrame.isRecycled()){bFrame.recycle();}
		bFrame=null;
		if (FrNum==0){ bFrame = BitmapFactory.decodeResource(getResources(), R.drawable.frame0);}
		if (FrNum==1){ bFrame = BitmapFactory.decodeResource(getResources(), R.drawable.frame1);}
		if (FrNum==2){ bFrame = BitmapFactory.decodeResource(getResources(), R.drawable.frame2);}
		if (FrNum==3){ bFrame = BitmapFactory.decodeResource(getResources(), R.drawable.frame3);}
		if (FrNum==4){ bFrame = BitmapFactory.decodeResource(getResources(), R.drawable.frame4);}
		if (bFrame!=null){
			ScaleFrame();
			iFrame.setVisibility(View.VISIBLE);
			iFrame.bringToFront();
			iFrame.setAlpha(255);
		}
	}

   /**
    * After SetUndo, copies each pixel of ScBmp whose alpha byte is nonzero onto the same position
    * in mBitmap. Returns unchanged with no photo or with frame 0.
    */
   void SetFrame()
   {
	   int Trans;
	   int bits;
	   
	    if (CanMerge==0){return;}
	    if (FrameNumber==0){return;}
	    SetUndo();
	   
 	    for (int y=0; y<FrameHeight-1; y++) 
	   	    for (int x=0; x<FrameWidth-1; x++) 
		   {
	    		bits=ScBmp.getPixel(x,y);
	    		Trans=bits & 0xFF000000;
	    		if (Trans!=0)
	    		{mBitmap.setPixel(x, y, bits);}
		   }

  
   }
   
   
 
void MergeBitmaps()
{

      
}
   
   
   int pic_width; 
   int pic_height; 
   int im_width; 
   int im_height;
   int mCurX=100;
   int mCurY=100;
   int pmCurX=-1;
   int pmCurY=-1;
   
  
   /**
    * Drives the item overlay: a drag moves it in MOVE mode and rebuilds it with new zoom or angle
    * in SIZE or ROTATE. All touches are ignored in FRAME and FLIP mode, and true is returned so
    * every touch counts as handled.
    */
   @Override
	public boolean onTouchEvent(MotionEvent event) {

 final int action = event.getAction();
  // The earlier value lets SetButtons run only when ShowButtons changes.
  int OldButtonState=ShowButtons;

  if ((Mode==FRAME)||(Mode==FLIP)) { return true;}

  
  // Lifting the finger clears the rebuild guard, records the position and hides the ads on the
  // first lift.
  if (action == MotionEvent.ACTION_UP) {
	  HideAds();
	  
    DoingItem=0;
	mCurX = (int)event.getX();
	mCurY = (int)event.getY();
	ShowButtons=1;
	if (OldButtonState==0){SetButtons();}
	return true;   
  }

  if (action == MotionEvent.ACTION_DOWN) {
   
   mCurX = (int)event.getX();
   mCurY = (int)event.getY();
   // In SIZE and ROTATE the touch-down point becomes the anchor, so drag deltas are measured from
   // where the finger landed.
   if ((ARTMode==SIZE)||(ARTMode==ROTATE))
   {
	   anchorX =mCurX;
	   anchorY =mCurY;
   }
   if (pmCurX==-1){pmCurX = (int)event.getX(); pmCurY = (int)event.getY();	}
   pmCurX=mCurX;
   pmCurY=mCurY;  
   ShowButtons=0;
   if (OldButtonState==1){SetButtons();}
   if (CanMerge==0){return true;}
   

   if (ImageNumber==0){return true;}


	
  }

  if (action == MotionEvent.ACTION_MOVE) {
   
  mCurX = (int)event.getX();
  mCurY = (int)event.getY();
  ShowButtons=0;
  if (pmCurX==-1){pmCurX = (int)event.getX(); pmCurY = (int)event.getY();	}
  int difx=mCurX-anchorX;
  int dify=mCurY-anchorY;
  
  	   // Each pixel of drag changes zoom by 1/300, held between 0.5 and 3. Dragging 150 pixels
  	   // right takes zoomX from 1.0 to 1.5; the anchor moves, so each event adds only its own
  	   // step.
  	   if (ARTMode==SIZE)
  	   {	
  		   scaledX+=difx;
  		   scaledY+=dify;
  		   zoomX+=difx/300.0f;
  		   zoomY+=dify/300.0f;
  		   if (zoomX>3.0f){zoomX=3.0f;};
  		   if (zoomX<.5f){zoomX=.5f;};
  		   if (zoomY>3.0f){zoomY=3.0f;};
  		   if (zoomY<.5f){zoomY=.5f;};
  		   anchorX=mCurX;
  		   anchorY=mCurY;
	   }
  	
   // Right and up both turn clockwise in degrees: moving 30 right and 20 up gives difx=30,
   // dify=-20, so rotImage grows by 50.
   if (ARTMode==ROTATE)
   {	
	   rotImage+=difx;
	   rotImage-=dify;
	   anchorX=mCurX;
  	   anchorY=mCurY;
   }

   if ((ARTMode==SIZE)||(ARTMode==ROTATE))
   {
  	 // DoingItem stops a rebuild from starting while another is running.
  	 if (DoingItem==0)
  	 {	 
  		 DoingItem=1;
  		 DoItem();	 
  		 DoingItem=0;
  	 }
   }
  
  pmCurX=mCurX;
  pmCurY=mCurY;
  if (OldButtonState==1){SetButtons();}

if (CanMerge==0){return true;}
   if (ImageNumber==0){return true;}


	// The overlay's top-left corner follows the finger less the offset, at drag alpha.
	if (ARTMode==MOVE)
	{
		
   		lpIm.x=mCurX-ImOfsX;	lpIm.y=mCurY-ImOfsY;
   	    iItem.setAlpha(ALPHA);
   	    iItem.setLayoutParams(lpIm);
		iItem.setVisibility(View.VISIBLE);
	}

   }
  return true;
 }
  
   
  /**
   * Sets button icons from Mode, ARTMode, ImagePicked, CanNav and CanUndo. In FLIP it shows only
   * the three flip buttons and hides the rest; outside FLIP it changes icons only, and
   * ShowControls is what makes buttons visible again.
   */
  void SetButtons()
   {
	   

		if (Mode==FLIP)
		{
	    	    FlipDone.setVisibility(View.VISIBLE);
				FlipV.setVisibility(View.VISIBLE);
				FlipH.setVisibility(View.VISIBLE);
				FlipDone.bringToFront();
				FlipV.bringToFront();
				FlipH.bringToFront();
				Prev.setVisibility(View.INVISIBLE);
				Place.setVisibility(View.INVISIBLE);
				Next.setVisibility(View.INVISIBLE);
				Pickart.setVisibility(View.INVISIBLE);
				Pickframe.setVisibility(View.INVISIBLE);
				Load.setVisibility(View.INVISIBLE);
				Save.setVisibility(View.INVISIBLE);
				Undo.setVisibility(View.INVISIBLE);
				Rotate.setVisibility(View.INVISIBLE);
				Resize.setVisibility(View.INVISIBLE);           
		}
	    else
	    {
		   if ((ShowButtons!=0)&&(ImagePicked==0))
		   {

		   }

		// Without a photo, navigation and undo are switched off.
		if (ImagePicked==0)
		{
		   CanNav=0;
		   CanUndo=0;
		}
	   
 	   if (CanNav==1)
	   {
	   	Prev.setImageResource(R.drawable.new_prevb);
	   	Place.setImageResource(R.drawable.new_placeb);
	   	Next.setImageResource(R.drawable.new_nextb);
	   	if (Mode!=FRAME)
	   	{
	 	   	Rotate.setImageResource(R.drawable.new_rotb);
		   	Resize.setImageResource(R.drawable.new_sizeb);
	   	}

	   	// The button for the current ARTMode gets its active image: Place in MOVE, Resize in SIZE,
	   	// Rotate in ROTATE.
	   	if (ARTMode==MOVE){
	   	   	Place.setImageResource(R.drawable.place);

	   	Resize.setImageResource(R.drawable.new_sizeb);
	   	Rotate.setImageResource(R.drawable.new_rotb);
	   	}
	   	if (ARTMode==SIZE){
	   	Place.setImageResource(R.drawable.new_placeb);

	   	Resize.setImageResource(R.drawable.size);
	   	Rotate.setImageResource(R.drawable.new_rotb);
	   	}
	   	if (ARTMode==ROTATE){
	   	Place.setImageResource(R.drawable.new_placeb);
	   	Resize.setImageResource(R.drawable.new_sizeb);
	   	Rotate.setImageResource(R.drawable.rot);
	   	}
	   	// In FRAME mode Rotate and Resize keep their other images whatever ARTMode is, since both
	   	// buttons return early there.
	   	if (Mode==FRAME)
	   	{
	 	   	Rotate.setImageResource(R.drawable.new_rotl);
		   	Resize.setImageResource(R.drawable.new_sizel);
	   	}
	   }
   	   
 	   if (ImagePicked==1)
	   {
	   	if (Mode==ART){Pickart.setImageResource(R.drawable.picart);}
	   	else {Pickart.setImageResource(R.drawable.new_ch_picb);}
	   	if (Mode==FRAME){Pickframe.setImageResource(R.drawable.picframe);}
	   	else {Pickframe.setImageResource(R.drawable.new_ch_frameb);}
	   	Save.setImageResource(R.drawable.new_saveb);
	   	}
 
    	Load.setImageResource(R.drawable.new_loadb);
 
 
	    if (CanUndo==1){Undo.setImageResource(R.drawable.new_undob);}
	    else {Undo.setImageResource(R.drawable.new_undol);}
  	   
	    }
	    }
   
 
 /**
  * Maps item numbers 0 to 11 to resources. Any other number leaves bItem null, and LoadImage then
  * returns early.
  */
 void LoadBaseImage(int ImageNum)
	{
		bItem.recycle();
		bItem=null;
		if (ImageNum==0){ bItem = BitmapFactory.decodeResource(getResources(), R.drawable.image0);}
		if (ImageNum==1){ bItem = BitmapFactory.decodeResource(getResources(), R.drawable.image1);}
		if (ImageNum==2){ bItem = BitmapFactory.decodeResource(getResources(), R.drawable.image2);}
		if (ImageNum==3){ bItem = BitmapFactory.decodeResource(getResources(), R.drawable.image3);}
		if (ImageNum==4){ bItem = BitmapFactory.decodeResource(getResources(), R.drawable.image4);}
		if (ImageNum==5){ bItem = BitmapFactory.decodeResource(getResources(), R.drawable.image5);}
		if (ImageNum==6){ bItem = BitmapFactory.decodeResource(getResources(), R.drawable.image6);}
		if (ImageNum==7){ bItem = BitmapFactory.decodeResource(getResources(), R.drawable.image7);}
		if (ImageNum==8){ bItem = BitmapFactory.decodeResource(getResources(), R.drawable.image8);}
		if (ImageNum==9){ bItem = BitmapFactory.decodeResource(getResources(), R.drawable.image9);}
		if (ImageNum==10){ bItem = BitmapFactory.decodeResource(getResources(), R.drawable.image10);}
		if (ImageNum==11){ bItem = BitmapFactory.decodeResource(getResources(), R.drawable.image11);}
	}

	
/**
 * Copies the item into a mutable thisItem and shows it at its own size with its corner at the
 * screen centre, at alpha 160.
 */
void LoadImage(int ImageNum)
{
	String st="load image#"+ImageNumber;
	DT(st);

	LoadBaseImage(ImageNum);
	DT("gotit");
    ImageNumber=ImageNum;
	
	// On a number with no item, ImageNumber is already updated but thisItem and the overlay stay
	// as they were.
	if (bItem==null){return;}
	
	thisItem.recycle();
	DT("1.5");
	Bitmap.Config  config2 = Bitmap.Config.ARGB_8888;
	DT("2");
	thisItem= bItem.copy(config2, true);
	
	DT("3");
	im_width=bItem.getWidth();
	im_height=bItem.getHeight();
    
	DT("4");

	DT("5");    
    iItem.setImageBitmap(thisItem);
    DT("6");    
	lpIm=(AbsoluteLayout.LayoutParams) iItem.getLayoutParams();
	lpIm.x=ScreenWidth/2; lpIm.y=ScreenHeight/2; lpIm.height=im_height; lpIm.width=im_width;
	DT("7");    
	iItem.setLayoutParams(lpIm);
    iItem.setVisibility(View.VISIBLE);
    iItem.bringToFront();
    iItem.setAlpha(160);
    
}
   
 
 /**
  * After SetUndo, copies each pixel of ImBmp with nonzero alpha into mBitmap at the touch point
  * less the offset. Targets are kept only above 0 and below size minus 2 on each axis: with
  * pic_width 640, x must be 1 to 637.
  */
 void SetImage()
 {
	
	 if (CanMerge==0){return;}
	 if (ImageNumber==0){return;}
     SetUndo();
     pic_width=mBitmap.getWidth();
     pic_height=mBitmap.getHeight();
     
   for (int y=0; y<im_height; y++) 
  	for (int x=0; x<im_width; x++) 
  	{
  		int bits=ImBmp.getPixel(x,y);
  		int Trans=bits & 0xFF000000;
  		if (Trans!=0) 
  		{
	    		if ((mCurX+x-ImOfsX>0)&&(mCurX+x-ImOfsX<pic_width-2))
	    		{
	    			if ((mCurY+y-ImOfsY>0)&&(mCurY+y-ImOfsY<pic_height-2))
	    			{

  					mBitmap.setPixel(mCurX+x-ImOfsX, mCurY+y-ImOfsY, bits);
  				}
  				}
  			}   		
  		}
 
	 
 }
  


   @Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    
 

    /**
     * Set by the first SetUndo; DoUndo does nothing before then.
     */
    int HaveUndo=0;

       
       /**
        * Replaces the snapshot with a copy of the current photo, then writes the photo to the temp
        * file, so each snapshot also persists the current state.
        */
       void SetUndo()
       {
           DT("SetUndo");
    	   	bImage2.recycle();
    	   	DT("1");
    	   	Bitmap.Config  config = Bitmap.Config.ARGB_8888;
    	   	bImage2= bImage1.copy(config, true);
    	   	SaveTemp();
        	HaveUndo=1;
        	DT("********");
	}
	
	/**
	 * Replaces the photo with a copy of the snapshot and keeps the snapshot, so pressing Undo
	 * twice gives the same picture; one level is kept.
	 */
	void DoUndo()
	   {
	       if (HaveUndo==1)
    	   {
		       bImage1.recycle();
	    	   
		       Bitmap.Config  config = Bitmap.Config.ARGB_8888;
		       bImage1= bImage2.copy(config, true);

    		   iImage.setImageBitmap(bImage1);

    	   }
	   }
	
    /**
     * Sound id returned by SoundPool.load in StartStuff.
     */
    private int _playbackFile=0;
    
    /**
     * Plays the beep once at full volume in both channels, without looping, at normal rate.
     */
    void KPress()
    {
    	if (SoundOn==1){_soundPool.play(_playbackFile,1,1,0,0,1);} 
    }

    
	/**
	 * When DBGON is 1, appends the step wrapped in dots to a log file in the tcow folder, opening
	 * and closing it for each call; errors are printed and otherwise ignored.
	 */
	void DT(String step)
	{
    	if (DBGON==1)
    	{
		String st="."+step+".\n";
			     try {
	 					FileOutputStream fOut = new FileOutputStream(Environment.getExternalStorageDirectory() +"/tcow/hframeit.txt",true);
	 					OutputStreamWriter osw = new OutputStreamWriter(fOut); 
	 					osw.write(st);
	 					osw.flush();
	 					osw.close();
	 					} catch (Exception e) 
		 					{
		     				  try {
								e.printStackTrace();
							} catch (Exception e1) {
							e1.printStackTrace();
							}
		 					}

    	}
	}

	int ScrX=0;
	int ScrY=0;
	
	int ImagePicked=0;
	int HaveImage=0;

    /**
     * Last touch point in SIZE and ROTATE; each move measures its delta from here and then moves
     * it.
     */
    int anchorX=0;
    int anchorY=0;
    
	/**
	 * Both are reached from the context menu.
	 */
	void SetScale()
	{
		ARTMode=SIZE;
		
	}
	
	void SetRotate()
	{
		ARTMode=ROTATE;		
	}
	
	int RealImageX=10;
	int RealImageY=10;
     
    int DoingItem=0;
    
    /**
     * Both entries share the view's id, so onContextItemSelected tells them apart by title.
     */
    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        menu.setHeaderTitle("Image Options");
        menu.add(0, v.getId(), 0, "Scale");
        menu.add(0, v.getId(), 0, "Rotate");
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        if(item.getTitle()=="Scale")
        {SetScale();} 
        else if(item.getTitle()=="Rotate")
        {SetRotate();}
        else 
        {return false;}
        
        return true;
    }
    
	/**
	 * Navigation keeps FrameNumber in 1..3 and ImageNumber in 1..10, though LoadFrame decodes 0 to
	 * 4 and LoadBaseImage 0 to 11.
	 */
	int MAXFRAME=3;
	int FrameNumber=1;
	int MAXIMAGE=10;
	int ImageNumber=1;
	
	/**
	 * Switched by the menu key between showing the controls and FLIP mode.
	 */
	int ControlsShowing=1;
	int AdsShowing=0;
		
	// Background loop that resets enlarged buttons every 250 ms
	class CTLThread extends Thread
	{
		/**
		 * Set while the posted runnable is working, so it returns if entered again.
		 */
		int inThread=0;
		public void run()
		{
			boolean GoThread=true;
			ThreadRunning=1;
			
	  		while (GoThread)
	  		{
				try 
				{
					// Each tick sleeps 250 ms, ends the loop if the activity stopped or this
					// thread was replaced, skips the tick while paused, and otherwise posts the
					// button work to the UI thread.
					Thread.sleep(250);					
				} catch (InterruptedException e) 
				{
					if (Decrement>0){Decrement--;}
					e.printStackTrace();
				}
				// theCTLThread!=this lets a thread that onStart replaced, or onStop dropped, end
				// on its own.
				if ((LifeState==3)||(theCTLThread!=this))
				{
					try {
							ThreadRunning=0;
						finalize();
						return;
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				if (LifeState==2){continue;}
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// While ads show, the top row is hidden on every tick and nothing else
						// happens.
						if (AdsShowing==1)
            			{
            				Prev.setVisibility(View.INVISIBLE);
            				Place.setVisibility(View.INVISIBLE);
            				Next.setVisibility(View.INVISIBLE);
            				Rotate.setVisibility(View.INVISIBLE);
            				Resize.setVisibility(View.INVISIBLE);
            			}

						if ((inThread!=0)||(AdsShowing!=0)){return;}
						
						inThread=1;
						// Decrement starts at 0, so each tick puts any enlarged button back to
						// normal; an enlargement lasts until the next tick, at most 250 ms.
						if (Decrement==0)
						{
							NormalButtons();

	        				FlipDone.bringToFront();
	        				FlipV.bringToFront();
	        				FlipH.bringToFront();
						}
						inThread=0;
					}});
			}
		}
		
	}
	/**
	 * Set by onStart and cleared by onStop; the thread compares itself with this field.
	 */
	CTLThread theCTLThread=null;
	/**
	 * 1 while the control loop runs, 0 once it has ended.
	 */
	int ThreadRunning=0;
	int Decrement=0;

	
	int LifeState=0;
    
    /**
     * Hands each ad callback to SimpleAdListener without adding work.
     */
    private class AdStripListener extends SimpleAdListener 
    {
        public void onFailedToReceiveAd(AdView adView) 
        {
            super.onFailedToReceiveAd(adView);
        }       
 
        public void onFailedToReceiveRefreshedAd(AdView adView) 
        {
            super.onFailedToReceiveRefreshedAd(adView);
        }
 
        public void onReceiveAd(AdView adView) 
        {
            super.onReceiveAd(adView);
        }
 
        public void onReceiveRefreshedAd(AdView adView) 
        {
            super.onReceiveRefreshedAd(adView);
        }
    }

	String workdir;
	/**
	 * Nonzero lets HideAds take down the ad strip.
	 */
	int DEMO = 1;
	int DBGON=0;
    
	int ZoomLevel=0;

    /**
     * Sixteen ints saved with AppVer in frameit.cfg by SaveStuff and read back by LoadStuff.
     */
    int[] AppSettings = new int[16];
    
  
    /**
     * Writes the working photo as JPEG at quality 90 to the temp file in workdir, replacing the
     * last one; errors are only logged.
     */
    void SaveTemp()
    {
        OutputStream buf;
	    File imageFile = null;
	      
     try {
		imageFile = new File(workdir+"/temp.jpig");
        buf = new FileOutputStream(imageFile.getAbsolutePath());
         
        bImage1.compress(Bitmap.CompressFormat.JPEG, 90, buf);
        buf.flush();
        buf.close();
        
    } catch (FileNotFoundException e) {
        Log.e("KIM", "File Exception: " + e.getMessage());
    } catch (IOException e) {
        Log.e("KIM", "IO Exception: " + e.getMessage());
    }

    }

    /**
     * Reloads the temp file written by SaveTemp with the same shrinking as LoadAnImage, enables
     * navigation and shows the controls. With no temp file nothing is loaded, but ShowControls
     * still runs.
     */
    void LoadTemp()
    {
        String fn = workdir+"/temp.jpig";

    Scale=1.0f;

	boolean exists = (new File(fn)).exists();

	if (exists)
	{	

		    DT("load Temp");
		    
		    LoadThisFile= fn;
		    
	    	bImage1.recycle();

		    Bitmap bm = BitmapFactory.decodeFile(LoadThisFile);
		    
			ImageHeight= bm.getHeight();
		    ImageWidth= bm.getWidth();
		    
	    	ScaleX=1.0f;
	    	ScaleY=1.0f;
			
		    String ds = "ImageX=" + ImageWidth;
			DT(ds);
		    ds = "ImageY=" + ImageHeight;
			DT(ds);
			
		    if ((bm.getWidth()>MAXX)||(ImageHeight>MAXX)) { DT("3");
		    	if ((bm.getHeight()>MAXX)&&(ImageHeight>=bm.getWidth())){Scale=(float) MAXX/bm.getHeight(); ScaleY=Scale;}
		    	DT("5");
		    	if ((bm.getWidth()>MAXX)&&(ImageHeight<bm.getWidth())){Scale=(float) MAXX/bm.getWidth(); ScaleX=Scale;}
		    	DT("6");
		    	if (ScreenRotated==1){
		    	ImageHeight= (int) ((bm.getHeight()*Scale));
		    	ImageWidth=  (int) ((bm.getWidth()*Scale));
		    	}
		    	else
		    	{
		    		ImageHeight= (int) ((bm.getHeight()*Scale));
			    	ImageWidth=  (int) ((bm.getWidth()*Scale));
		    	}
		    }
		    DT("7");
		    	
		    ds = "ImageX=" + ImageWidth;
			DT(ds);
		    ds = "ImageY=" + ImageHeight;
			DT(ds);
			
		    Bitmap bmd1 = Bitmap.createScaledBitmap(bm, ImageWidth , ImageHeight , false);

	 	    DT("8");
			if (bmd1!=bm){bm.recycle();}
	    	Bitmap.Config  config = Bitmap.Config.ARGB_8888;

			DT("9");
	    	if (!bImage2.isRecycled()){bImage2.recycle();}
	    	if (!bImage1.isRecycled()){bImage1.recycle();}
	 	    	    
			DT("9.1");
		    bImage1= bmd1.copy(config, true);
			DT("3");
		    bmd1.recycle();
		    
			DT("9.2");
	    	bImage2= bImage1.copy(config, true);
		    
			DT("4");
		    iImage.setImageBitmap(bImage1);
		    iImage.bringToFront();
		    
			DT("5");
	    	ImageHeight= bImage1.getHeight();
	    	ImageWidth= bImage1.getWidth();
	    	
	    	DT("6");
	    	
	    	CanMerge=1;
			iItem.setVisibility(View.INVISIBLE);
			iFrame.setVisibility(View.INVISIBLE);
			
			DT("***************"); 
	        ImagePicked=1;
		    
		    // Right and bottom edges equal the view's width and height while it sits at (0,0),
		    // which SetCoords and HideAds set.
		    realX=iImage.getRight();
		    realY=iImage.getBottom();
		    
		    ds="realx=" + realX;
		    DT(ds);
		    ds="realy=" + realY;
		    DT(ds);
		    
		    
		    ScaleX=(float) ImageWidth/realX;
		    ScaleY=(float) ImageHeight/realY;	    
				
		    ScreenRotated=0;  
		    CanNav=1;    
		    
	}


		ShowControls();

    	
    }
	
	
	/**
	 * Snapshots the current photo as the undo copy, then writes its row y to row h-1-y. A
	 * one-row buffer of 3*max(w,h) ints is always enough for a row of w pixels.
	 */
	void flipVertical()
	{
		SetUndo();
		int h=bImage2.getHeight();
		int w=bImage2.getWidth();
		int mStride=0;
				
		if (w>h){mStride=w;}
		else {mStride=h;}
		
		int[] array = new int[mStride*3];
		
		   // bImage1 is rebuilt from the snapshot, and rows are read from bImage2, so each row can
		   // be written without overwriting one that is still to be read.
		   bImage1.recycle();
		   Bitmap.Config  config = Bitmap.Config.ARGB_8888;
		   bImage1= bImage2.copy(config, true);
		   iImage.setImageBitmap(bImage1);
		   
		   int xx=0;
		   for ( xx = 0; xx < h; xx++) 
			{
				   // Row xx goes to row h-1-xx: in a 480-high photo, row 0 lands on row 479.
				   bImage2.getPixels(array,0,w,0,xx,w,1);
				   bImage1.setPixels(array,0,w,0,h-1-xx,w,1);
			}
			   
	   iImage.setImageBitmap(bImage1);
	   iImage.invalidate();
	   


	   SaveTemp();
	   Say("Image Flipped");

		
	}
	
	/**
	 * Snapshots the photo, then writes each row back reversed, reading from the snapshot so
	 * nothing is overwritten before it is read.
	 */
	void flipHorizontal()
	{
		   SetUndo();
		   
		int h=bImage2.getHeight();
		int w=bImage2.getWidth();
		int mStride=0;
		
		if (w>h){mStride=w;}
		else {mStride=h;}


		int[] array = new int[mStride*3];
		int[] array2 = new int[mStride*3];
		
		   bImage1.recycle();
		   Bitmap.Config  config = Bitmap.Config.ARGB_8888;
		   bImage1= bImage2.copy(config, true);
		   

		   int xx=0;
		   for ( xx = 0; xx < h; xx++) 
			{
				   bImage2.getPixels(array,0,w,0,xx,w,1);
				   bImage2.getPixels(array2,0,w,0,xx,w,1);
				   
				   // Pixel i takes pixel w-1-i: in a 640-wide row, pixel 0 gets pixel 639.
				   for (int i = 0; i < w;i++){array2[i]=array[w-1-i];}
				   
				   bImage1.setPixels(array2,0,w,0,xx,w,1);
			}
			   
	   iImage.setImageBitmap(bImage1);
	   iImage.invalidate();

	   SaveTemp();
	   Say("Image Flipped");
	}

	/**
	 * On a rotation or other handled change, reads the new screen size, recentres the cursor, lays
	 * out all views again and enters FLIP mode, so only the flip buttons show. ScreenRotated=1
	 * marks the change for LoadTemp.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    DisplayMetrics dm = new DisplayMetrics(); 

	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    ScreenHeight= dm.heightPixels;
	    ScreenWidth= dm.widthPixels;
	    ImageHeight= bImage1.getHeight();
	    ImageWidth= bImage1.getWidth();
	    mCurX=ScreenWidth/2;
	    mCurY=ScreenHeight/2;
	    pic_width=ScreenWidth;
	    pic_height=ScreenHeight;
	    ScreenRotated=1;
	    
	    	FlipDone.setVisibility(View.VISIBLE);
			FlipV.setVisibility(View.VISIBLE);
			FlipH.setVisibility(View.VISIBLE);
			FlipDone.bringToFront();
			FlipV.bringToFront();
			FlipH.bringToFront();
			
			SetCoords();
			Mode=FLIP;
			SetButtons();
	}
	int ScreenRotated=0;
	
		/**
		 * Makes all ten editing buttons visible and raises them above the photo view.
		 */
		void ShowControls()
		{
			Prev.setVisibility(View.VISIBLE);
			Place.setVisibility(View.VISIBLE);
			Next.setVisibility(View.VISIBLE);
			Pickart.setVisibility(View.VISIBLE);
			Pickframe.setVisibility(View.VISIBLE);
			Load.setVisibility(View.VISIBLE);
			Save.setVisibility(View.VISIBLE);
			Undo.setVisibility(View.VISIBLE);
			Rotate.setVisibility(View.VISIBLE);
			Resize.setVisibility(View.VISIBLE);
			
			iImage.bringToFront();
			if (ARTMode==FRAME){iFrame.bringToFront();}
			if (ARTMode==MOVE){iImage.bringToFront();}
			
			Prev.bringToFront();
			Place.bringToFront();
			Next.bringToFront();
			Pickart.bringToFront();
			Pickframe.bringToFront();
			Load.bringToFront();
			Save.bringToFront();
			Undo.bringToFront();
			Rotate.bringToFront();
			Resize.bringToFront();

		}
		

		
		/**
		 * Hides the ten editing buttons and shows only the overlay that matches Mode.
		 */
		void HideControls()
		{
			Prev.setVisibility(View.INVISIBLE);
			Place.setVisibility(View.INVISIBLE);
			Next.setVisibility(View.INVISIBLE);
			Pickart.setVisibility(View.INVISIBLE);
			Pickframe.setVisibility(View.INVISIBLE);
			Load.setVisibility(View.INVISIBLE);
			Save.setVisibility(View.INVISIBLE);
			Undo.setVisibility(View.INVISIBLE);
			Rotate.setVisibility(View.INVISIBLE);
			Resize.setVisibility(View.INVISIBLE);
			
			if (ARTMode==FRAME){iFrame.bringToFront();}
			if (ARTMode==MOVE){iImage.bringToFront();}
			
			if (Mode==ART)
			{
        		iItem.setVisibility(View.VISIBLE);
        		iFrame.setVisibility(View.INVISIBLE);
         		iItem.bringToFront();
			}
			
			if (Mode==FRAME)
			{
        		iItem.setVisibility(View.INVISIBLE);
        		iFrame.setVisibility(View.VISIBLE);
         		iFrame.bringToFront();
			}

		}

    /**
     * Rebuilds the item overlay from the original item: zooms it by zoomX and zoomY, turns it by
     * rotImage degrees and sizes the view by ScaleX and ScaleY. A 100x80 item at zoomX 1.5 becomes
     * 150x80; at 90 degrees the bounding box becomes 80x150.
     */
    void DoItem()
    {
    	// The item is reloaded first, so zoom and angle apply to the original each time and do not
    	// pile up.
    	LoadImage(ImageNumber);

	    Rect r = new Rect();
	    String st;
	    int ssz;
	    iImage.getLocalVisibleRect(r);
	    ssz=r.width();
	    st= "rect x=" + ssz;
	    DT(st);

	    ssz=r.height();
	    st= "rect y=" + ssz;
	    DT(st);

	    lpI=(AbsoluteLayout.LayoutParams) iImage.getLayoutParams();
	    ssz=lpI.width;
	    st= "laout width=" + ssz;
	    DT(st);
	    
	    ssz=lpI.height;
	    st= "layout height=" + ssz;
	    DT(st);
	    

    	realX=r.width();
	    realY=r.height();
	    
	    // View pixels per photo pixel: a 480-wide view over a 640-wide photo gives 0.75, so a
	    // 150-pixel item shows 112 pixels wide.
	    ScaleX=(float) realX/ImageWidth;
	    ScaleY=(float) realY/ImageHeight;

	    st= "imageview x=" + realX;
  	    DT(st);
	    st= "imageview y=" + realY;
  	    DT(st);

	    st= "imagex=" + ImageWidth;
  	    DT(st);
	    st= "imagey=" + ImageHeight;
  	    DT(st);

  	    st= "scalex=" + ScaleX;
  	    DT(st);
	    st= "scaley=" + ScaleY;
  	    DT(st);
 
    	Bitmap.Config  config2 = Bitmap.Config.ARGB_8888;
    	st= "im_width=" + im_width;
  	    DT(st);
  	    st= "im_height=" + im_height;
  	    DT(st);
	      
	      DT("Drop Image ***");
	      st= "scale=" + Scale;
	      DT(st);
	      
	      int newWidth = (int) ((im_width*zoomX)); 
	      int newHeight = (int) ((im_height*zoomY)); 

	      float scaleWidth = ((float) newWidth) / im_width; 
	      float scaleHeight = ((float) newHeight) / im_height; 
	      Matrix matrix = new Matrix(); 
	      // resize the bit map 
	      matrix.postScale(scaleWidth, scaleHeight); 
	      
	      st= "dropX=" + newWidth;
	      DT(st);
		  st= "dropY=" + newHeight;
		  DT(st);
		  olRot=rotImage;
		  // rotate the Bitmap 
		  matrix.postRotate(rotImage); 

		  // The previous scaled bitmaps are freed before the new ones replace them.
		  if (!DropImage.isRecycled()){DropImage.recycle();}
		  DT("recyclit");
			if (!resizedBitmap.isRecycled()){resizedBitmap.recycle();}
			DT("mak bmp");
			// Filtering is on, so the scaled and rotated item is smoothed.
			resizedBitmap = Bitmap.createBitmap(thisItem,0,0,im_width ,im_height , matrix, true); 
			DT("make drop image");
			DropImage =resizedBitmap.copy(config2, true);
			thisItem.recycle();
			thisItem =resizedBitmap.copy(config2, true);
			
			int hx=(int) ((DropImage.getWidth()*ScaleX));
			int hy=(int) ((DropImage.getHeight()*ScaleY));
			
		      st= "drawx=" + hx;
		      DT(st);
			  st= "drawY=" + hy;
			  DT(st);
			  
			lpIm.height=hy;
			lpIm.width=hx;
			iItem.setLayoutParams(lpIm);
    	  
    	  
    	  iItem.setImageBitmap(DropImage);

    }
    
    float olRot=0;

    /**
     * Scales bFrame to exactly the photo's size, so frame pixel (x,y) lines up with photo pixel
     * (x,y) in DropFrame. A 480x800 frame on a 640x480 photo gets factors 1.333 and 0.6. The view
     * itself still spans the screen.
     */
    void ScaleFrame()
    {
	
    	DT("Scale Frame");
		float scaleWidth = ((float) bImage1.getWidth()) / bFrame.getWidth(); 
		DT("1");
        float scaleHeight = ((float) bImage1.getHeight()) / bFrame.getHeight(); 
        DT("2");
        
        Matrix matrix = new Matrix(); 
        // resize the bit map 
        matrix.postScale(scaleWidth, scaleHeight); 
        matrix.postRotate(0); 
        DT("3");
        
    	Bitmap resizedBitmap = Bitmap.createBitmap(bFrame,0,0,bFrame.getWidth() ,bFrame.getHeight(), matrix, true); 
        	DT("4");
        	if (!bFrame.isRecycled()){bFrame.recycle();}
        	DT("5");
        
    	
    	Bitmap.Config  config2 = Bitmap.Config.ARGB_8888;
    	DT("6");
    	bFrame =resizedBitmap.copy(config2, true);
    	resizedBitmap.recycle();
    	DT("7");
    	iFrame.setImageBitmap(bFrame);
    	lpF.x=0;  
    	lpF.y=0; 
    	lpF.height=ScreenHeight; 
    	lpF.width=ScreenWidth;
    	iFrame.setLayoutParams(lpF);
    	
    	DT("Scale Frame Done");
    }

    
  /**
   * Item angle in degrees and zoom factors, each zoom held between 0.5 and 3 by onTouchEvent;
   * scaledX and scaledY add up raw drag.
   */
  float rotImage=0;
  float zoomX=1;
  float zoomY=1;
  int scaledX=1; 
  int scaledY=1; 
    
    	/**
    	 * Maps the overlay's screen corner into photo pixels and copies each pixel of DropImage
    	 * with nonzero alpha into the photo from there, at DropImage's own size.
    	 */
    	void DropItem()
    	{
    		  int ix;
    		  int iy;
    		  String st;
    		  	
    		  realX=iImage.getRight();
    		  realY=iImage.getBottom();
    		  

    		  st="realx=" + realX;
    		  DT(st);
    		  st="realy=" + realY;
    		  DT(st);
    		  
    		  // Photo pixels per view pixel, limited to 1..10, with 0 taken as 1. A 640-wide photo
    		  // in a 480-wide view gives 1.333, so an overlay at x=240 maps to Lx=320.
    		  ScaleX=(float) ImageWidth/realX;
    		  ScaleY=(float) ImageHeight/realY;

    		  st="scalex=" + ScaleX;
    		  DT(st);
    		  st="scaley=" + ScaleY;
    		  DT(st);

    		  if (ScaleX==0){ScaleX=1;};
    		  if (ScaleY==0){ScaleY=1;};
    		  
    		  if (ScaleX>10){ScaleX=10;}
    		  if (ScaleY>10){ScaleY=10;}
 

	      int Lx=(int)((lpIm.x*ScaleX));
	      int Ly=(int)((lpIm.y*ScaleY));
    		  	ix=bImage1.getWidth();
    		  	iy=bImage1.getHeight();

    		  	st="lx=" + Lx;
    		  	DT(st);
    		  	st="ly=" + Ly;
    		  	DT(st);

    		  	DT("drop Item");
    		  	
	      int im2_height=DropImage.getHeight();
	      int im2_width=DropImage.getWidth();

	      for (int x=0; x<im2_width; x++) 
	    	  for (int y=0; y<im2_height; y++) { 
	    	  int bits=DropImage.getPixel(x,y);
	    	  int Trans=bits & 0xFF000000;
	    	  if (Trans!=0){
	    		  // Pixels whose target lands past the right or bottom edge of the photo are
	    		  // skipped.
	    		  if ((x+Lx<ix)&&(y+Ly<iy))
	    		  {
	    			  bImage1.setPixel(x+Lx,y+Ly, bits);
	    		  }
	    	  }
	      }

	      iImage.setImageBitmap(bImage1);

    		  	
    	}

    	/**
    	 * The frame was already scaled to the photo's size, so frame pixel (x1,y1) lands on photo
    	 * pixel (x1,y1); a photo loaded since gets the frame scaled to it first. SetUndo runs before
    	 * the stamp and SaveTemp after it.
    	 */
    	void DropFrame()
    	{
    		  SetUndo();
    		  if ((bFrame.getWidth()!=bImage1.getWidth())||(bFrame.getHeight()!=bImage1.getHeight())){ScaleFrame();}
  		  	int ix,iy;
		  	ix=bFrame.getWidth();
		  	iy=bFrame.getHeight();
      
		      // A pixel with any nonzero alpha replaces the photo pixel outright, with no
		      // blending.
		      for (int x1=0; x1<ix; x1++) 
		    	  for (int y1=0; y1<iy; y1++) { 
		    	  int bits=bFrame.getPixel(x1,y1);
		    	  int Trans=bits & 0xFF000000;
		    	  if (Trans!=0){ bImage1.setPixel(x1,y1, bits);}
		      }
		      iImage.setImageBitmap(bImage1);
		      
		      SaveTemp();
    	}
    
    
	/**
	 * Adds a MediaStore row titled with the current time in milliseconds, then writes the photo as
	 * JPEG at quality 90 into the returned URI, and says "Picture Saved" once it is written. Does
	 * nothing until a photo has been merged.
	 */
	void NewSaveImage()
	{
	    if (CanMerge==0){return;}
	    OutputStream buf;
		      
	     try {
	        String filename = String.valueOf(System.currentTimeMillis());
	
				   ContentValues values = new ContentValues();
		        values.put(MediaStore.Images.Media.TITLE, filename);
		        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
		        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	
				buf = getContentResolver().openOutputStream(uri);
		        bImage1.compress(Bitmap.CompressFormat.JPEG, 90, buf);
		        buf.flush();
		        buf.close();
		        Say("Picture Saved");
		        
    	      new MediaScannerNotifier(getApplicationContext(), filename, " ");
	    } catch (FileNotFoundException e) 
	    {
	        Log.e("KIM", "File Exception: " + e.getMessage());
	    } catch (IOException e) 
	    {
	        Log.e("KIM", "IO Exception: " + e.getMessage());
	    }
		// ACTION_MEDIA_MOUNTED for the external storage root is sent after every attempt, whether
		// or not the write succeeded.
		sendBroadcast( new Intent(Intent.ACTION_MEDIA_MOUNTED,  
	    		  Uri.parse("file://" + Environment.getExternalStorageDirectory())));

	}
	
	/**
	 * Connects to the media scanner when built, asks it to scan mPath once connected, then
	 * disconnects and drops the context when the scan completes.
	 */
	private static class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient 
	{
		 private Context mContext;
		 private String mPath;
		 private String mMimeType;
		 private MediaScannerConnection mConnection;
		
		 public MediaScannerNotifier(Context context, String path, String mimeType) 
		 {
		    mContext = context;
		    mPath = path;
		    mMimeType = mimeType;
		    mConnection = new MediaScannerConnection(context, this);
		    mConnection.connect();
		  } 
		
		 public void onMediaScannerConnected() 
		 {
			 mConnection.scanFile(mPath, null);
		 }
		  
		 public void onScanCompleted(String path, Uri uri) 
		 {
				mConnection.disconnect();
				mContext = null;
		}
	}


		/**
		 * These callbacks belong to the activity itself; the ad view is given AdStripListener, not
		 * these.
		 */
		public void onFailedToReceiveAd(AdView adView) {
			
		}


		public void onFailedToReceiveRefreshedAd(AdView adView) {
			
		}


		public void onReceiveAd(AdView adView) {
			
		}


		public void onReceiveRefreshedAd(AdView adView) {
			
		}

}
