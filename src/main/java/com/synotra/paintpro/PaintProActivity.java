/*
 * Hosts a finger-painting screen in which a custom view records touch strokes as Path objects,
 * each paired by index with a Paint in a five-slot window that supports undo and redo. Strokes
 * that fall out of the window, or that exist when the picture is saved or shared, are drawn for
 * good onto a backing bitmap. The view reads the toolbar settings held in this activity's fields
 * (brush colour, background colour, effect, width, kids mode) each time a new stroke starts. The
 * colour picker reports back through onColorChanged, which uses mTargetToColor to decide what to
 * update, so that field must be set before the picker opens. Numbered dialogs are built lazily in
 * onCreateDialog, and an image chosen from the gallery returns through onActivityResult and is
 * painted onto the bitmap.
 */
package com.synotra.paintpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * The activity receives the colour picker's callback itself, which is why the listeners pass their
 * view's context, cast to OnColorChangedListener, to each picker.
 */
public class PaintProActivity extends Activity implements ColorPickerDialog.OnColorChangedListener {
	/**
	 * Values for mTargetToColor; they select whether onColorChanged updates the brush or the
	 * background.
	 */
	static final int BRUSHCOLOR = 0;
	static final int BACKGROUNDCOLOR = 1;
	/**
	 * Slot i styles stroke i in MyView.mPathArray; shiftStroke rotates both arrays together so the
	 * pairs stay aligned.
	 */
	private Paint [] mPaintArray = new Paint [UNDO_LENGTH];
	/**
	 * Index of the newest visible stroke, from -1 (none) to UNDO_LENGTH - 1; onDraw paints only
	 * slots 0..mCurrentStroke.
	 */
	private int mCurrentStroke = -1;
	/**
	 * Highest slot that redo may bring back. Field initialisers run in order, so this starts at
	 * -1.
	 */
	private int mMaxRedo = mCurrentStroke;
	private int mCurrentStrokeColor = Color.RED;
	/**
	 * Brush colour put back when erase mode ends, because erase overwrites mCurrentStrokeColor
	 * with the background colour.
	 */
	private int mSavedStrokeColor = mCurrentStrokeColor;
	private int mBackgroundColor;
	/**
	 * Set by the brush and background buttons just before they open the picker.
	 */
	int mTargetToColor;	
	private MaskFilter  mEmboss;
	private MaskFilter  mBlur;
		
	/**
	 * When on, each stroke gets a random colour and width, a shake clears the drawing, and clear
	 * fills it with a random colour.
	 */
	boolean mKidsMode = false;
	boolean mMenuVisible = true;
	/**
	 * Read at stroke start only, so a change affects later strokes and leaves earlier ones alone.
	 */
	float mStrokeSize = 5.0f;
	int mCurrentEffect = NO_EFFECT;

	ErrorReporter mReporter;

	private ShakeDetector mShaker;

	/**
	 * shiftStroke's literal 4 equals UNDO_LENGTH - 1 only while this value stays 5.
	 */
	static final int UNDO_LENGTH = 5;
	/**
	 * Codes 0 to 2 match the item positions in the effect dialog, whose index is stored directly
	 * into mCurrentEffect.
	 */
	private static final int 
					NO_EFFECT = 0,
					EMBOSS_EFFECT = 1,
					SPRAY_EFFECT = 2,
					SRCTOP_EFFECT = 3,
					ERASE_EFFECT = 4;

	MyView mMyView;
	
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_CONTACT = 0;
	private static final int DIALOG_SIZE = 1;
	private static final int DIALOG_EFFECT = 2;
	private static final int	DIALOG_ABOUT = 3;
	private static final int DIALOG_WHATSNEW = 4;
	private static final int	DIALOG_START = 5;
	
	/**
	 * Preference holding the version code seen at the last launch; onCreate compares it with the
	 * current one.
	 */
	private static final String PREF_LAST_APP_LAUNCH_VERSIONCODE_ID ="last.app.launch.versioncode";


	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.view);

        // The drawing view is created in code and added into the layout's placeholder container.
        mMyView = new MyView(this);
        layout.addView(mMyView);
        
		// Every slot starts as a round-capped red stroke of the current width; clear resets the
		// slots to these same values.
		for (int i=0; i<UNDO_LENGTH; i++) {
	        mPaintArray [i] = new Paint();
	        mPaintArray [i].setAntiAlias(true);
	        mPaintArray [i].setDither(true);
	        mPaintArray [i].setColor(Color.RED);
	        mPaintArray [i].setStyle(Paint.Style.STROKE);
	        mPaintArray [i].setStrokeJoin(Paint.Join.BEVEL);
	        mPaintArray [i].setStrokeCap(Paint.Cap.ROUND);
	        mPaintArray [i].setStrokeWidth(mStrokeSize);
		}
		
        mBackgroundColor = Color.BLACK;
		
		
        // Light comes from direction (1,1,1), with ambient 0.4, specular 6 and blur radius 3.5,
        // giving strokes a raised look.
        mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
        // An 8-pixel normal blur softens stroke edges; the effect dialog calls this spray.
        mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
                
        ImageButton bouton = (ImageButton) findViewById(R.id.about);
        bouton.setOnClickListener(mAboutListener);
        
        ImageButton colorbutton = (ImageButton) findViewById(R.id.color);
        colorbutton.setOnClickListener(mColorListener);
        
        ImageButton background = (ImageButton) findViewById(R.id.background);
        background.setOnClickListener(mBackgroundColorListener);
        
        ImageButton newbutton = (ImageButton) findViewById(R.id.new1);
        newbutton.setOnClickListener(mNewListener);
        
        ImageButton kidsbutton = (ImageButton) findViewById(R.id.kids);
        kidsbutton.setOnClickListener(mKidsListener);
        
        ImageButton undo = (ImageButton) findViewById(R.id.undo);
        undo.setOnClickListener(mUndoListener);

        ImageButton redo = (ImageButton) findViewById(R.id.redo);
        redo.setOnClickListener(mRedoListener);
        
        ImageButton size = (ImageButton) findViewById(R.id.size);
        size.setOnClickListener(mSizeListener);

        ImageButton effect = (ImageButton) findViewById(R.id.effect);
        effect.setOnClickListener(mEffectListener);
        
        ImageButton erase = (ImageButton) findViewById(R.id.erase);
        erase.setOnClickListener(mEraseListener);
        
        ImageButton load = (ImageButton) findViewById(R.id.load);
        load.setOnClickListener(mLoadListener);
        
        ImageButton save = (ImageButton) findViewById(R.id.save);
        save.setOnClickListener(mSaveListener);
        
        ImageButton share = (ImageButton) findViewById(R.id.share);
        share.setOnClickListener(mShareListener);
        
        // Get an instance of the ShakeDetector class
        mShaker = new ShakeDetector(this);

        // In kids mode, a shake clears the drawing
        mShaker.setOnShakeListener(new ShakeDetector.OnShakeListener() {
          public void onShake() {
          	if (mKidsMode) {
          	  	mMyView.clear(); 
          	}
          }
        });
        
        // The reporter is initialised with this activity before it is asked to check for earlier
        // errors.
        mReporter = ErrorReporter.getInstance();
        mReporter.Init(this);
        mReporter.CheckErrorAndSendMail(this);
         
        
        Toast.makeText(this, getString(R.string.toast_info), Toast.LENGTH_SHORT).show();
        
        
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		int currentVersionCode = getVersionCode();

		// Display a dialog showing what's new the first time
		// this version of the app is started.

		if (prefs.getInt(PREF_LAST_APP_LAUNCH_VERSIONCODE_ID, -1) < currentVersionCode) {
			showDialog(DIALOG_WHATSNEW);
			// The new code is stored at once, so the dialog appears only on the first launch after
			// an upgrade.
			prefs.edit().putInt(PREF_LAST_APP_LAUNCH_VERSIONCODE_ID, currentVersionCode).commit();
		}    
		
		// Unlike the what's-new dialog, the start dialog appears on every creation of the
		// activity.
		showDialog(DIALOG_START); 
		
		  // Any failure while initialising the news manager is swallowed, so onCreate still
		  // finishes.
		  try {
	   			ESNewsManager.init(this);
		  }
		  catch (Exception ne)
		  {
	     	}		
    }
    
public View.OnClickListener mAboutListener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(DIALOG_ABOUT);  
		}
};

/**
 * Clears the drawing and, if erase was on, ends it and restores the saved brush colour. The cast
 * assumes the button's context is this activity.
 */
public View.OnClickListener mNewListener = new View.OnClickListener() {
	public void onClick(View v) {
       	((PaintProActivity)v.getContext()).mMyView.clear();
       	if (mCurrentEffect == ERASE_EFFECT)
       	{
       		Toast.makeText(v.getContext(), getString(R.string.erase_off), Toast.LENGTH_SHORT).show();
	        mCurrentEffect = NO_EFFECT; 
	        mCurrentStrokeColor = mSavedStrokeColor;	
       	}
	}
};
	
public View.OnClickListener mColorListener = new View.OnClickListener() {
	public void onClick(View v) {
		((PaintProActivity) v.getContext()).mTargetToColor = BRUSHCOLOR;
	    // In erase mode the picker opens showing the background colour, because
	    // mCurrentStrokeColor holds it at that point; the saved brush colour is restored only
	    // after the picker is shown.
	    new ColorPickerDialog(v.getContext(),(ColorPickerDialog.OnColorChangedListener) v.getContext(), mCurrentStrokeColor).show();
        if (mCurrentEffect == ERASE_EFFECT)
       	{
       		Toast.makeText(v.getContext(), getString(R.string.erase_off), Toast.LENGTH_SHORT).show();
	        mCurrentEffect = NO_EFFECT; 
	        mCurrentStrokeColor = mSavedStrokeColor;	
       	}
	}
};

public View.OnClickListener mBackgroundColorListener = new View.OnClickListener() {
	public void onClick(View v) {
		((PaintProActivity) v.getContext()).mTargetToColor = BACKGROUNDCOLOR;  
	    // Picking a background colour clears the drawing, because onColorChanged calls clear to
	    // refill the bitmap.
	    new ColorPickerDialog(v.getContext(),(ColorPickerDialog.OnColorChangedListener) v.getContext(), mBackgroundColor).show();
        if (mCurrentEffect == ERASE_EFFECT)
       	{
       		Toast.makeText(v.getContext(), getString(R.string.erase_off), Toast.LENGTH_SHORT).show();
	        mCurrentEffect = NO_EFFECT; 
	        mCurrentStrokeColor = mSavedStrokeColor;	
       	}
		}
};

/**
 * Logs an analytics event and then opens the contact dialog.
 */
public View.OnClickListener mContactListener = new View.OnClickListener() {
	public void onClick(View v) {
		FlurryAgent.onEvent("contact", null);
        showDialog(DIALOG_CONTACT);
	}
};

/**
 * Logs an analytics event and then opens a store search in a browser intent.
 */
public View.OnClickListener mMoreListener = new View.OnClickListener() {
	public void onClick(View v) {
		FlurryAgent.onEvent("Menu autres applis", null);
		Intent androidMarketApps = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:SampleStudio"));
		startActivity(androidMarketApps );	
	}
};

/**
 * Turning kids mode on hides both the toolbar and the ad and marks the menu as hidden. Turning it
 * off shows only the ad; the toolbar comes back on the next menu key press.
 */
public View.OnClickListener mKidsListener = new View.OnClickListener() {
	public void onClick(View v) {
		AdView ad=(AdView)findViewById(R.id.ad);
    	mKidsMode = !mKidsMode;
    	if (mKidsMode) {
    		Toast.makeText(v.getContext(), getString(R.string.kids_on), Toast.LENGTH_SHORT).show();
    		HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hsv);
	        hsv.setVisibility(View.GONE);
	        ad.setVisibility(View.GONE);
	        mMenuVisible = false;
    	}
    	else {
    		Toast.makeText(v.getContext(), getString(R.string.Kids_off), Toast.LENGTH_SHORT).show();
    		ad.setVisibility(View.VISIBLE);	
    	}
        if (mCurrentEffect == ERASE_EFFECT)
       	{
       		Toast.makeText(v.getContext(), getString(R.string.erase_off), Toast.LENGTH_SHORT).show();
	        mCurrentEffect = NO_EFFECT; 
	        mCurrentStrokeColor = mSavedStrokeColor;	
       	}    	
	}
};

/**
 * Undo only moves the index down and leaves the slots intact, so redo can show them again. For
 * example, three strokes give index 2; two undos give 0, and one redo gives 1.
 */
public View.OnClickListener mUndoListener = new View.OnClickListener() {
	public void onClick(View v) {
	    // At -1 nothing is left, since strokes already baked into the bitmap cannot be undone.
	    if (mCurrentStroke < 0)
	    {
	    	Toast.makeText(v.getContext(), getString(R.string.undo_limit), Toast.LENGTH_SHORT).show();
	    }
	    else {
	        mCurrentStroke--;
	        mMyView.invalidate();
	    }
	}
};

public View.OnClickListener mRedoListener = new View.OnClickListener() {
	public void onClick(View v) {
	    // Redo is possible until the index reaches mMaxRedo. A new stroke started after an undo
	    // sets mMaxRedo to the new index, which drops the strokes that were undone.
	    if (mCurrentStroke < mMaxRedo)
	    {
	        mCurrentStroke++;
	        mMyView.invalidate();
	    }
	    else {
	        Toast.makeText(v.getContext(), getString(R.string.redo_limit), Toast.LENGTH_SHORT).show();
	    }
	}
};

public View.OnClickListener mSaveListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Bakes the visible strokes into the bitmap so the file holds the full picture. After
			// this, undo and redo have nothing left to take back.
			mMyView.resetUndo();
	
			// Null means saving failed, and the method has already logged the error, so no toast
			// is shown.
			String result = SaveThePicture(v.getContext()) ;
			
			if (result != null)
			{ 
				Toast toast = Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG);
	 			toast.show();  
			} 

	
	}
};

/**
 * Bakes pending strokes, writes the bitmap to paint.png at the root of external storage, and
 * registers it with the media store. It then shares the resulting content URI, not the file. Any
 * exception along the way is only logged.
 */
public View.OnClickListener mShareListener = new View.OnClickListener() {
	public void onClick(View v) {
		mMyView.resetUndo();
		FileOutputStream fileout = null;
		
		try {
			File file = new File(Environment.getExternalStorageDirectory(), "paint"+".png");
			fileout = new FileOutputStream(file);
			
			// PNG is lossless, so the quality argument of 75 has no effect.
			mMyView.mBitmap.compress(Bitmap.CompressFormat.PNG,75, fileout);
			fileout.flush();
			fileout.close();
			
			// insertImage stores its own copy and returns its URI as a string, which is why the
			// temporary file can be deleted afterwards.
			String url = MediaStore.Images.Media.insertImage(
					v.getContext().getContentResolver(),
					file.getAbsolutePath(),
					file.getName(), 
					file.getName());
			
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.info_from));
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
			shareIntent.setType("image/png");
			startActivity(shareIntent);
			
			file.delete();
			
		} catch (Exception e) {
			Log.e("MyLog", e.toString());
		} finally {
			// A second close after the one in the try block is harmless on a file stream; the
			// close here covers the paths that throw first.
			if (fileout != null) try { fileout.close(); } catch (IOException e) {}
		}
	}
};

/**
 * Erase draws ordinary strokes in the background colour. For example, a red brush on black saves
 * red, paints in black, and turning erase off brings red back.
 */
public View.OnClickListener mEraseListener = new View.OnClickListener() {
	public void onClick(View v) {
		if (mCurrentEffect != ERASE_EFFECT)
		{
			Toast.makeText(v.getContext(), getString(R.string.erase_on), Toast.LENGTH_SHORT).show();
	        mCurrentEffect = ERASE_EFFECT; 
	        mSavedStrokeColor = mCurrentStrokeColor;
	        mCurrentStrokeColor = mBackgroundColor;
		} 
		else {
			Toast.makeText(v.getContext(), getString(R.string.erase_off), Toast.LENGTH_SHORT).show();
	        mCurrentEffect = NO_EFFECT; 
	        mCurrentStrokeColor = mSavedStrokeColor;	
		}
	}
};

public View.OnClickListener  mSizeListener = new View.OnClickListener() {
	public void onClick(View v) {
		showDialog(DIALOG_SIZE);
	}
};

public View.OnClickListener  mEffectListener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(DIALOG_EFFECT);		
	}
};

public View.OnClickListener  mLoadListener = new View.OnClickListener() {
	public void onClick(View view) {
	    // Request code 111 is the value onActivityResult checks to recognise this pick.
	    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
	    // Start the Intent
	    startActivityForResult(intent, 111);
        if (mCurrentEffect == ERASE_EFFECT)
       	{
       		Toast.makeText(view.getContext(), getString(R.string.erase_off), Toast.LENGTH_SHORT).show();
	        mCurrentEffect = NO_EFFECT; 
	        mCurrentStrokeColor = mSavedStrokeColor;	
       	}
	 }
};

/**
 * showDialog calls this once per id and then reuses the dialog it built. Views such as sizeView
 * and the effect's checked item therefore persist from one showing to the next.
 */
protected Dialog onCreateDialog(int id)
{
	Dialog dialog = null;

	switch(id)
	{
		case DIALOG_CONTACT:
			
			dialog = new AlertDialog.Builder(PaintProActivity.this)
            .setIcon(R.drawable.icon)
            .setTitle(R.string.info_contact)
            .setItems(R.array.select_contact_items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's position in the select_contact_items array;
                        // other positions do nothing.
                        switch (which) {
                        case 0:
                        	FlurryAgent.onEvent("Blog", null);
                            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.example/"));
                            startActivity(launchBrowser);
                            break;
                            
                        case 1:
                            Intent launchMail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@developer.example"));
                            launchMail.putExtra(android.content.Intent.EXTRA_SUBJECT, "About " + getString(R.string.app_name) + " " + 
                            		getVersionName(getPackageManager(), getPackageName()) + " on " + Build.MODEL + " " + Build.VERSION.RELEASE);
                            startActivity(launchMail);
                            break;
                                        
                        default:
                        }
                }
            }
            ).create();

			break;
			
		case DIALOG_SIZE: 
    		LayoutInflater factory = LayoutInflater.from(this);
            final View sizeView = factory.inflate(R.layout.size_dialog, null);
        	dialog = new AlertDialog.Builder(PaintProActivity.this)
        	.setIcon(R.drawable.size)
    	        .setTitle(R.string.size)
             .setView(sizeView)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	SeekBar seek = (SeekBar) sizeView.findViewById(R.id.sizeSeek);
                	// Progress maps to width: values above 10 are tripled, 6 to 10 are doubled,
                	// and 0 to 5 stay as they are. For example, 12 gives 36, 8 gives 16 and 5
                	// gives 5. A width of 0 draws Android's one-pixel hairline.
                	mStrokeSize = seek.getProgress();
                	if (mStrokeSize > 10) mStrokeSize *= 3;
                	else if (mStrokeSize > 5) mStrokeSize *= 2;
                }
            })
            .create();
        	 
        	break;
        	
		case DIALOG_EFFECT:
			// The order must match the effect codes, because the chosen position is stored as
			// mCurrentEffect.
			final CharSequence[] items = {getString(R.string.default_effect), getString(R.string.emboss), getString(R.string.spray) };

			dialog = new AlertDialog.Builder(PaintProActivity.this)
	               .setIcon(R.drawable.effect)
	               .setTitle(R.string.effect)
	               .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int whichButton) {
	                       // whichButton is 0..2 and lines up with NO_EFFECT, EMBOSS_EFFECT and
	                       // SPRAY_EFFECT. Leaving erase mode brings the saved brush colour back.
	                       if (mCurrentEffect == ERASE_EFFECT)
	                           mCurrentStrokeColor = mSavedStrokeColor;
	                       mCurrentEffect = whichButton;
		                }
	           })
	            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
               .create();
			
			break;
			
		case DIALOG_ABOUT:
			
			// Positions 0 to 4 of the tapped row each start one action, and any other position
			// does nothing.
			dialog = new AlertDialog.Builder(PaintProActivity.this)
            .setIcon(R.drawable.about)
            .setTitle(R.string.about)
            .setItems(R.array.select_contact_items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                        	Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
                        	startActivity(intent);
                        	break;

                        	
                        case 1:
                            showDialog(DIALOG_WHATSNEW);
                        	break;
                            
                        case 2:
                            Intent launchMail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@developer.example"));
                            launchMail.putExtra(android.content.Intent.EXTRA_SUBJECT, "About " + getString(R.string.app_name) + " " + 
                            		getVersionName(getPackageManager(), getPackageName()) + " on " + Build.MODEL + " " + Build.VERSION.RELEASE);
                            startActivity(launchMail);
                            break;

                        case 3:
                            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.example/"));
                            startActivity(launchBrowser);
                            break;
                            
                        case 4:
                            Intent androidMarketApps = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:SampleStudio"));
                            startActivity(androidMarketApps);              
                            break;                           
                                                            
                        default:
                        }
                }
            }
            ).create();

			break;
			
        case DIALOG_WHATSNEW:

    
            View view = ((LayoutInflater)this.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.whatsnew, null);

        	dialog = new AlertDialog.Builder(PaintProActivity.this)
            .setTitle(R.string.whatsnew)
            .setView(view)
            .setIcon(R.drawable.change_logs)
            .setPositiveButton(android.R.string.ok,null)
            .create();
        	break;
        	
        case DIALOG_START:
        	dialog = new AlertDialog.Builder(PaintProActivity.this)
           .setTitle(R.string.app_name)
           .setMessage(R.string.start_text)
           .setIcon(R.drawable.icon)
           .setPositiveButton(android.R.string.ok, null)
           .create();
        	break;

		default: 
			
	}

return dialog;
}

/**
 * The brush case also updates the saved colour, so leaving erase later restores the newly chosen
 * colour and not an older one.
 */
public void onColorChanged(int color) {
	switch (mTargetToColor)
	{
		case BRUSHCOLOR:
	    	mCurrentStrokeColor = color;
	    	mSavedStrokeColor = color;
			break;
			
		case BACKGROUNDCOLOR:
			mBackgroundColor = color;
	    	// The bitmap is refilled with the new background, which discards the drawing and the
	    	// undo history.
	    	mMyView.clear();
	        break;
	    default:
	}
}


@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {

// Animations run only above API level 3; below it the bars just appear or disappear.
int SDK = Integer.parseInt(android.os.Build.VERSION.SDK);
boolean handled = true;

    // The menu key toggles the toolbar and ad, and it is the only way to bring the toolbar back
    // after kids mode hides it.
    if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
		HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hsv);
		AdView ad=(AdView)findViewById(R.id.ad);

		if (mMenuVisible)
    	{
    		mMenuVisible = false;	
    		if (SDK > 3)
    		{
    			// Slide down out of view
    			Animation a = new TranslateAnimation(0, 0, 0, hsv.getHeight());
   		    
    			a.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_interpolator));
    			a.setDuration(800);
    			a.setStartOffset(100);
    			hsv.startAnimation(a);
    		}
	        // Visibility is set to GONE straight after the slide animation starts.
	        hsv.setVisibility(View.GONE);
	        ad.setVisibility(View.GONE);	
    	}
    	else {
    		mMenuVisible = true;
    		hsv.setVisibility(View.VISIBLE);
    		ad.setVisibility(View.VISIBLE);
    		
    		if (SDK > 3)
    		{
    			// Slide up .
    			Animation a = new TranslateAnimation(0, 0, hsv.getHeight(), 0);
   		    	a.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));
    			a.setDuration(800);
    			a.setStartOffset(100);
    			hsv.startAnimation(a);
   		    	
   		    	Animation b = new TranslateAnimation(0, 0, ad.getHeight(), 0);
   		    	b.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));
    			b.setDuration(800);
    			b.setStartOffset(0);
    			ad.startAnimation(b);
    			
    		}
    		
    		// Showing the menu again also ends kids mode, so leaving kids mode needs only the menu
    		// key.
    		if (mKidsMode)
    		{
            	mKidsMode = false;
            	Toast.makeText(this, getString(R.string.Kids_off), Toast.LENGTH_SHORT).show();
            }
    	}
    }
    else {
    	// Keys other than menu go to the default handling, which lets back and similar keys behave
    	// normally.
    	handled = super.onKeyDown(keyCode, event);
	    }
    return handled;
}

/**
 * Returns an empty string when the package is not found, so the mail subject still builds.
 */
static String getVersionName(PackageManager pm, String pkgName) {
    String ver = "";
    try {
        ver = pm.getPackageInfo(pkgName, 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
        Log.e(PaintProActivity.class.getName(), e.getLocalizedMessage(), e);
    }
    return ver;
}

/**
 * Keeps a backing bitmap that holds finished and baked strokes, and draws the pending strokes of
 * the undo window live on top of it.
 */
public class MyView extends View {
    private Bitmap  mBitmap;
    private Canvas  mCanvas;
    private Path [] mPathArray = new Path[UNDO_LENGTH];
    private float   mX, mY;
    private static final float TOUCH_TOLERANCE = 4;
    
    public MyView(Context c) {
        super(c);
        // A 320x480 starting bitmap, which onSizeChanged enlarges to the view's real size.
        mBitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap); 
            
        for (int i=0; i<UNDO_LENGTH; i++)
            mPathArray [i] = new Path();
    }
   
    @Override 
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int curW = mBitmap != null ? mBitmap.getWidth() : 0;
        int curH = mBitmap != null ? mBitmap.getHeight() : 0;
        // The bitmap only grows, never shrinks. For example, a 320x480 bitmap on a 480x800 view
        // becomes 480x800, and rotating to 800x480 then makes it 800x800, keeping the old content
        // at the top left.
        if (curW >= w && curH >= h) {
            return;
        }

        if (curW < w) curW = w;
        if (curH < h) curH = h;

        // The replacement is RGB_565, which has no alpha channel, unlike the ARGB_8888 starting
        // bitmap.
        Bitmap newBitmap = Bitmap.createBitmap(curW, curH, Bitmap.Config.RGB_565);
        Canvas newCanvas = new Canvas();
        newCanvas.setBitmap(newBitmap);
        if (mBitmap != null) {
            newCanvas.drawBitmap(mBitmap, 0, 0, null);
        }
        mBitmap = newBitmap;
        mCanvas = newCanvas;
    }

    @Override 
    protected void onDraw(Canvas canvas) {
        // The order is background, then baked bitmap, then pending strokes, so undone slots above
        // mCurrentStroke never show.
        canvas.drawColor(mBackgroundColor);
   
        canvas.drawBitmap(mBitmap, 0, 0, null);
        
        for (int i=0; i<=mCurrentStroke; i++)
            canvas.drawPath(mPathArray [i], mPaintArray [i]);  
    }
    
    public void clear()
    {
    	// The guard skips the reset until the canvas exists, which onCreate's order ensures is
    	// true before any button can be pressed.
    	if (mCanvas != null) {
	    	for (int i=0; i<UNDO_LENGTH; i++)
	    	{   
		    	mPathArray [i].reset();
	    	    mPaintArray [i].setAntiAlias(true);
		        mPaintArray [i].setDither(true);
		        mPaintArray [i].setColor(Color.RED);
		        mPaintArray [i].setStyle(Paint.Style.STROKE);
		        mPaintArray [i].setStrokeJoin(Paint.Join.BEVEL);
		        mPaintArray [i].setStrokeCap(Paint.Cap.ROUND);
		        mPaintArray [i].setStrokeWidth(mStrokeSize);
	    	}
	    	
	        if (mKidsMode)
	        	mCanvas.drawColor((int) (0xFF000000 + Math.random() * 0x00FFFFFF));
	        else 
	        	mCanvas.drawColor(mBackgroundColor);
	        
	        invalidate();
	        
	        // Resetting both indices hides all slots and leaves nothing to redo.
	        mCurrentStroke = -1;
	        mMaxRedo = mCurrentStroke;
    	}
    }
    
    /**
     * Draws the visible strokes onto the bitmap, then empties the window so that the bitmap alone
     * holds the picture. Slots that were undone are dropped and are not drawn.
     */
    void resetUndo()
    {
        for (int i=0; i<=mCurrentStroke; i++)
            mCanvas.drawPath(mPathArray [i], mPaintArray [i]);   
        mCurrentStroke = -1;
        mMaxRedo = mCurrentStroke;
    }
   
    /**
     * Runs when all five slots are in use. It bakes the oldest stroke into the bitmap, restyles
     * its Path and Paint for the new stroke, and moves them to slot 4 while the others shift down.
     * For example, A B C D E becomes B C D E A', with A now in the bitmap.
     */
    private void shiftStroke() {
        Path tmpPath = mPathArray[0];
        Paint tmpPaint = mPaintArray[0];
        // The stroke in slot 0 must be drawn before its Paint is restyled below, or it would be
        // baked with the new stroke's colour.
        mCanvas.drawPath(tmpPath, tmpPaint); 
        tmpPaint.setColor(mCurrentStrokeColor);
	    tmpPaint.setAntiAlias(true);
	    tmpPaint.setDither(true);
	    tmpPaint.setStyle(Paint.Style.STROKE);
	    tmpPaint.setStrokeJoin(Paint.Join.BEVEL);
	    tmpPaint.setStrokeCap(Paint.Cap.ROUND);
	    tmpPaint.setStrokeWidth(mStrokeSize);      
	       
        switch (mCurrentEffect)
        {
        	case NO_EFFECT:
        	{
	       		tmpPaint.setXfermode(null);
				tmpPaint.setMaskFilter(null);
				break;
        	}
        	case EMBOSS_EFFECT:
        	{
				tmpPaint.setMaskFilter(mEmboss);
				break;
        	}
        	case SPRAY_EFFECT:
        	{
				tmpPaint.setMaskFilter(mBlur);
				break;
        	}
        	case SRCTOP_EFFECT:
        	{ 
        		mPaintArray[mCurrentStroke].setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
				break;
        	}
        	case ERASE_EFFECT:
        	 tmpPaint.setMaskFilter(null);
			break;
	        default:
	}
        for (int i=0; i<4; i++) {
            mPathArray[i] = mPathArray[i+1];
            mPaintArray[i] = mPaintArray[i+1];
        }
        mPathArray[4] = tmpPath;
        mPaintArray[4] = tmpPaint;
 
    }
    
    /**
     * Starts a stroke in the next free slot, or shifts the window when slot 4 is taken. When the
     * window is full, mCurrentStroke stays 4 and mMaxRedo keeps its value.
     */
    private void touch_start(float x, float y) { 
        if (mCurrentStroke >= UNDO_LENGTH-1) {
            mCurrentStroke = UNDO_LENGTH-1; 
            shiftStroke();
        } else {
            mCurrentStroke++;
            // Starting a stroke after an undo caps redo at this new stroke. For example, undoing
            // from 3 to 1 and then drawing gives index 2 and mMaxRedo 2.
            mMaxRedo = mCurrentStroke;
            mPaintArray[mCurrentStroke].setColor(mCurrentStrokeColor);
            mPaintArray[mCurrentStroke].setStrokeWidth(mStrokeSize);
        }
        // The slot may still hold an undone or recycled path, so it is cleared before the new
        // stroke begins.
        mPathArray[mCurrentStroke].reset();
              
        switch (mCurrentEffect)
        {
        	case NO_EFFECT:
        	{
	       		mPaintArray[mCurrentStroke].setXfermode(null);
				mPaintArray[mCurrentStroke].setMaskFilter(null);
				break;
        	}
        	case EMBOSS_EFFECT:
        	{
				mPaintArray[mCurrentStroke].setMaskFilter(mEmboss);
				break;
        	}
        	case SPRAY_EFFECT:
        	{
				mPaintArray[mCurrentStroke].setMaskFilter(mBlur);
				break;
        	}
        	case SRCTOP_EFFECT:
        	{ 
        		mPaintArray[mCurrentStroke].setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
				break;
        	}
        	case ERASE_EFFECT:
        	{
			    mPaintArray[mCurrentStroke].setMaskFilter(null);
			    break;
        	}
	        default:
        } 
        mPathArray[mCurrentStroke].moveTo(x, y);
        mX = x;
        mY = y;
    }
    
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
            
        // Moves under 4 pixels on both axes are ignored, which keeps the path from filling with
        // tiny segments.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {	
        	if ((mCurrentStroke < UNDO_LENGTH) && (mCurrentStroke > -1)) {
        			// The last point is used as the control point and the midpoint as the end,
        			// which gives a smooth curve. For example, from (10,10) to (20,14) the call is
        			// quadTo(10,10,15,12).
        			mPathArray[mCurrentStroke].quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
        			mX = x;
        			mY = y;
		    }
        }
    }
   
    private void touch_up() {
        if ((mCurrentStroke < UNDO_LENGTH) && (mCurrentStroke > -1)) {
        	// The path ends at a midpoint after each move, so this line carries it on to the last
        	// accepted touch point.
        	mPathArray[mCurrentStroke].lineTo(mX, mY);
        }
    }
    
    @Override
    public boolean onTrackballEvent(MotionEvent event) {

        // Trackball motion is only logged and then handed to the default handler; it does not
        // draw.
        float x = event.getX();
        float y = event.getY();
        Log.d("Paint trackball", "X: " + x + " Y: " + y);
        return super.onTrackballEvent(event);
      
    }   
  
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        	 case MotionEvent.ACTION_DOWN:
        		 // In kids mode, each new stroke gets a width between 0 and 30 and a random opaque
        		 // colour before touch_start reads them.
        		 if (mKidsMode)
        		 {
        			 mStrokeSize = (float) (30.0 * Math.random());
        			 mCurrentStrokeColor = (int) (0xFF000000 + Math.random() * 0x00FFFFFF);
        			
        		 }
                 touch_start(x, y);
                 invalidate();
                 break;
             case MotionEvent.ACTION_MOVE:
                 touch_move(x, y);
                 invalidate();
                 break;
             case MotionEvent.ACTION_UP:
                 touch_up();
                 invalidate();
                 break;
         }
         // Returning true for every action keeps the move and up events of the gesture coming to
         // this view.
         return true;
    }
}

	@Override
	public void onStart() {
		super.onStart();
		// Opens the analytics session that onStop closes.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        HashMap<String, String> parameters = new HashMap<String, String>();
        // A throwaway WebView is created only to read the device's browser user-agent string for
        // the event parameters.
        parameters.put("UserAgent", (new WebView(this)).getSettings().getUserAgentString());
        parameters.put("Version", Build.VERSION.RELEASE); 
        parameters.put("Model", Build.MODEL); 
        parameters.put("Tags", Build.TAGS);
        
        FlurryAgent.onEvent("PaintPro", parameters);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	@Override
	protected final void onActivityResult(final int requestCode,
				final int resultCode, final Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// Only the gallery pick started by the load button uses code 111; other results are
			// ignored.
			if (requestCode == 111)
			{
				Uri selectedImage = null;
				if (data != null)
					selectedImage = data.getData();
				
				if (selectedImage != null)
				{
					Bitmap bitmap = null;
					try {
						// The DATA column gives a file path, which BitmapFactory.decodeFile needs.
						// A null cursor or an empty row throws, and the catch below then shows the
						// loading error toast.
						Cursor c = getContentResolver().query(selectedImage, new String[] 
						                { MediaStore.Images.Media.DATA }, null, null, null);
						    String imagePath;
						    try {
						    	c.moveToFirst();
						    	imagePath = c.getString(0);
						    } finally {
						    	c.close();
						    }
			
						    DisplayMetrics metrics=new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);
						    
							BitmapFactory.Options options = new BitmapFactory.Options(); 
						    options.inJustDecodeBounds = true;
						    // With inJustDecodeBounds set, this call only fills outWidth and
						    // outHeight and decodes no pixels.
						    BitmapFactory.decodeFile(imagePath,options);
						    // The side that differs more from the screen decides the sample size.
						    // For example, a 2000x3000 image on a 480x800 screen has a height gap
						    // of 2200 and a width gap of 1520, so the height is used.
						    boolean scaleByHeight = Math.abs(options.outHeight - metrics.heightPixels ) >= Math.abs(options.outWidth - metrics.widthPixels);
						    
							// Only images of 8192 pixels or more are subsampled.
							if(options.outHeight * options.outWidth * 2 >= 16384)
							{
								// Integer division happens before the value becomes a double.
								// Continuing the example, 3000 / 800 gives 3.
								double sampleSize = scaleByHeight ? options.outHeight / metrics.heightPixels : options.outWidth / metrics.widthPixels;
								// Rounds down to a power of two: log2(3) is about 1.58, which
								// floors to 1, giving 2. A ratio of 0 gives 2^-infinity, that is
								// 0, which BitmapFactory treats as 1.
								options.inSampleSize = (int)Math.pow(2d, Math.floor(Math.log(sampleSize)/Math.log(2d)));
							}
							options.inJustDecodeBounds = false;
							options.inTempStorage = new byte[16 * 1024];
							
							// The decoded image is stretched to exactly the screen size, so its
							// aspect ratio is not kept. In the example, 1000x1500 becomes 480x800.
							bitmap =  Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imagePath,options), 
									metrics.widthPixels, 
									metrics.heightPixels,true); 
					} 
					catch (Exception e)
					{
						e.printStackTrace();
						Toast.makeText(this, getString(R.string.toast_loadingerror), Toast.LENGTH_SHORT).show();
					}
					if (bitmap != null)
					{
						// The image is drawn at the origin of the backing canvas, under any
						// pending strokes, which stay undoable.
						mMyView.mCanvas.drawBitmap(bitmap, 0, 0, null);
						mMyView.invalidate();
					}
					
				}
			}
	}

    /**
     * Returns the file path that the caller shows in a toast, or null when saving fails.
     */
    private String SaveThePicture(final Context context) {
		String filename_saved = null;
		FileOutputStream fileout = null;
		try {
			java.util.Date date= new java.util.Date();
			// mkdir creates only this last directory level, and its result is ignored; an open
			// failure ends up in the catch below.
			File path = Environment.getExternalStoragePublicDirectory(
		            Environment.DIRECTORY_PICTURES);
			path.mkdir();
			// Date.getYear counts from 1900 and getMonth from 0, so these name parts are not
			// calendar-literal. Names collide only within the same second.
			String timestamp = ""+date.getYear()+"_"+date.getMonth()+"_"+date.getDate()+"_"+date.getHours()+"_"+date.getMinutes()+"_"+date.getSeconds();
			
			filename_saved = path.getPath()+"/paint_" + timestamp +".png";
			File file = new File(filename_saved);
			fileout = new FileOutputStream(file);
			
			// A quality of 100 has no effect for PNG, and the full backing bitmap is written,
			// including any area outside the visible view.
			mMyView.mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileout);
			MediaStore.Images.Media.insertImage(
					context.getContentResolver(),
					file.getAbsolutePath(),
					file.getName(), 
					file.getName());

			fileout.flush();
			fileout.close();
			
		} catch (Exception e) {
			Log.e("MyLog", e.toString());
			// Null tells the save listener not to show a toast.
			filename_saved = null;
		} finally {
			if (fileout != null) try { fileout.close(); } catch (IOException e) {}
		}
		
		return filename_saved;
		
	}
	
	/**
	 * Returns true the first time a key is checked and stores false, so later checks with that key
	 * return false.
	 */
	public boolean isFirstTime(String pKey)
	{
      SharedPreferences sharePref = getPreferences(Context.MODE_PRIVATE);

      boolean firstTime = sharePref.getBoolean(pKey, true);
      
      if(firstTime)
            sharePref.edit().putBoolean(pKey, false).commit();

    return firstTime;

	}
	
	public int getVersionCode()
	{
	    // Stays -1 when the package lookup fails, and onCreate's what's-new check relies on that
	    // value.
	    int ver = -1;
	    try{
	            PackageInfo p = getPackageManager().getPackageInfo(getPackageName(),0);
	            ver = p.versionCode;
	            } catch (PackageManager.NameNotFoundException e) { ver = -1; } 

	    return ver;
	}
	
}
