/*
 * Runs a card-matching round as an Android activity that layers ordinary views over an AndEngine
 * scene. Each round, refreshScence pulls one ScenceData from CardsProvider, puts the correct card
 * in a random one of three image slots and records that slot in showFlagNumber, which onClick
 * checks. A correct tap plays a two-second zoom of the card. If the round had no wrong tap, it
 * then drops a Box2D star into the physics scene on the update thread, and it either loads the
 * next round or opens the completion dialog. Accelerometer readings become the world's gravity, so
 * tilting the device rolls the stars, and tapping a star kicks it.
 */
package com.syrafen.renzhika.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.umeng.analytics.MobclickAgent;
import com.syrafen.renzhika.R;
import com.syrafen.renzhika.data.BooksProvider;
import com.syrafen.renzhika.data.CardsProvider;
import com.syrafen.renzhika.data.Constant;
import com.syrafen.renzhika.data.IBook;
import com.syrafen.renzhika.data.ICard;
import com.syrafen.renzhika.data.ScenceData;
import com.syrafen.renzhika.sound.BackgroundSound;
import com.syrafen.renzhika.sound.MediaPlayerImpl;
import com.syrafen.renzhika.sound.SoundManager;

import java.util.Random;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;
import org.andengine.input.sensor.acceleration.AccelerationData;
import org.andengine.input.sensor.acceleration.IAccelerationListener;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.debug.Debug;

/**
 * Acts as the click listener for the three choice images and the music button, the accelerometer
 * listener that feeds physics gravity, and the scene touch listener for stars and the question
 * mark.
 */
public class GameView extends SimpleBaseGameActivity implements View.OnClickListener,
        IAccelerationListener, IOnAreaTouchListener {
    /**
     * Box2D collision filter bits. A fixture pair collides only when each one's category bit
     * is set in the other's mask. Boxes have category 2 and mask 3 (binary 011), so they hit walls
     * and other boxes but not circles.
     */
    public static final short CATEGORYBIT_BOX = 2;
    /**
     * Stars use category 4 with mask 5 (binary 101), so they collide with walls (1) and with each
     * other (4) but not with boxes (2).
     */
    public static final short CATEGORYBIT_CIRCLE = 4;
    public static final short CATEGORYBIT_WALL = 1;
    public static final short MASKBITS_BOX = 3;
    public static final short MASKBITS_CIRCLE = 5;
    /**
     * Walls take mask 7 (binary 111) and so accept all three categories; because both sides must
     * agree, the other fixture's mask decides what actually touches a wall.
     */
    public static final short MASKBITS_WALL = 7;

    /**
     * Arguments are density, elasticity, friction, sensor flag, category, mask and group index;
     * walls get density 0, which suits the static bodies built from them in onCreateScene.
     */
    public static final FixtureDef WALL_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0.7f, 0.3f,
            false, CATEGORYBIT_WALL, MASKBITS_WALL, (short) 0);

    public static final FixtureDef BOX_FIXTURE_DEF = PhysicsFactory.createFixtureDef(1, 0.5f, 0.5f,
            false, CATEGORYBIT_BOX, MASKBITS_BOX, (short) 0);

    /**
     * Used for each star's circle body in addStar; elasticity 0.7 makes stars bounce noticeably
     * off walls and each other.
     */
    public static final FixtureDef CIRCLE_FIXTURE_DEF = PhysicsFactory.createFixtureDef(1, 0.7f,
            0.3f, false, CATEGORYBIT_CIRCLE, MASKBITS_CIRCLE, (short) 0);

    /**
     * Font size in dp; getpixelInDp converts it both for the font in onCreateResources and for the
     * per-character width estimate that centres the prompt.
     */
    private static final int SHOWING_TEXT_SIZE = 33;
    /**
     * Put before the card name to form the prompt shown in the scene; its length also sets part of
     * the Text object's fixed capacity.
     */
    private static final String SHOWING_TEXT_PREFIX = "哪张卡片是 ";

    private TextureRegion mCircleFaceTextureRegion;
    private Scene mScene;
    private BitmapTextureAtlas mBitmapTextureAtlas;
    /**
     * Last accelerometer X and Y, kept so jumpStar can bias a tapped star's kick by the current
     * tilt.
     */
    private float mGriavityX;
    private float mGriavityY;
    /**
     * Holds the walls and every star; built in onCreateScene.
     */
    private PhysicsWorld mPhysicsWorld;
    private BitmapTextureAtlas mAutoParallaxBackgroundTexture;

    private ITextureRegion mTextGdTextureRegion;
    private ITextureRegion mBackGdTextureRegion;
    private ITextureRegion mQuestionMarkTextureRegion;
    private ImageView fingerImage;

    private AdView adView;

    /**
     * Read from Utils.isMusicOn on each onResume and flipped by musicButtonUpdate, which writes it
     * back.
     */
    protected boolean isMusicOn = true;
    /**
     * Set true when a round starts and false on any wrong tap; a star is added after a correct
     * answer only while it is still true.
     */
    protected boolean isShowStar = true;
    /**
     * The running background music, or null when music is off or the activity is paused; every
     * stop path also nulls it, so a fresh one is created next time.
     */
    protected BackgroundSound mBackgroundSound;

    /**
     * Full-size image of the correct card that zooms in and out over the choices after a right
     * answer.
     */
    private ImageView cardImage;
    private ImageView imageChoiceLeft;
    private ImageView imageChoiceMid;
    private ImageView imageChoiceRight;
    /**
     * Containers that wrap the choice images; the shake on a wrong tap runs on these rather than
     * on the images.
     */
    private RelativeLayout leftImageContainer;
    private RelativeLayout midImageContainer;
    private RelativeLayout rightImageContainer;
    private IBook currBook;
    private ImageView imageAntiCurrBookComplete;
    /**
     * Current round's cards; null when CardsProvider has no round left, and the click handlers
     * then skip audio and right-answer handling.
     */
    private ScenceData data;
    protected ImageButton musicButton;
    private Sprite questionMark;
    private Font mFont;

    private int filterType;
    /**
     * Slot holding the correct card: 0 left, 1 mid, 2 right. It stays -1 if no round was ever
     * loaded, and onClick then treats every slot as wrong.
     */
    private int showFlagNumber = -1;
    private LinearLayout mainContainer = null;
    /**
     * Counts the stars added so far; used only in addStar's debug log.
     */
    private int mFaceCount = 0;

    /**
     * Category extra from the launching intent; reused to relaunch this activity on the same book
     * from the completion dialog.
     */
    private String cate;
    protected ImageButton feedbackButton;

    /**
     * These hold raw defaults until onCreate converts them to pixels. The 135 dp bottom value
     * lifts the physics ground, and the 20 dp unit scales most scene positions.
     */
    private int physicalWorldPaddingBottom = 0;
    private int physicalWorldPadding20Dp = 20;
    private int Padding180Dp = 180;
    private int Padding120Dp = 120;
    /**
     * Set when a correct tap starts the zoom animation and cleared only after the next round
     * loads, so more taps on the right card during the animation start nothing new.
     */
    private boolean rightClickProcessing = false;

    /**
     * AndEngine text holding the prompt; it is null until onCreateScene, so refreshScence
     * repositions it only after the scene exists.
     */
    private Text showingPicName = null;
    AnimationDrawable winAnimation;

    /**
     * Left empty so the base activity does not build its own content view; onCreate installs the
     * game_view layout and attaches the engine renderer to that layout's surface view instead.
     */
    @Override
    protected void onSetContentView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen awake for the whole game.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.game_view);

        // The layout's surface view gets the engine renderer here, because onSetContentView no
        // longer does it.
        this.mRenderSurfaceView = (RenderSurfaceView) findViewById(R.id.aeSurfaceView);
        this.mRenderSurfaceView.setVisibility(View.VISIBLE);
        this.mRenderSurfaceView.setRenderer(mEngine, this);

        imageChoiceLeft = (ImageView) findViewById(R.id.image_choice_left);
        imageChoiceMid = (ImageView) findViewById(R.id.image_choice_mid);
        imageChoiceRight = (ImageView) findViewById(R.id.image_choice_right);
        cardImage = (ImageView) findViewById(R.id.cardImage);

        leftImageContainer = (RelativeLayout) findViewById(R.id.leftContainer);
        midImageContainer = (RelativeLayout) findViewById(R.id.midContainer);
        rightImageContainer = (RelativeLayout) findViewById(R.id.rightContainer);

        imageChoiceLeft.setOnClickListener(this);
        imageChoiceMid.setOnClickListener(this);
        imageChoiceRight.setOnClickListener(this);

        imageAntiCurrBookComplete = (ImageView) findViewById(R.id.animimalCurrBookComplete);

        musicButton = (ImageButton) findViewById(R.id.musicButtonGameView);
        musicButton.setOnClickListener(this);
        setMusicButtonImage();

        mainContainer = (LinearLayout) findViewById(R.id.mainContainer);
        // The category extra picks the book; with no matching book the activity finishes.
        cate = getIntent().getStringExtra(Constant.CATEGORY_KEY);
        currBook = BooksProvider.getInstance()
                .getBookByCaterory(this, cate);

        if (currBook != null) {
            // CardsProvider keeps the current book as shared state, and the later
            // getOneScenceData, getCardsNumber and isGoThruCurrBook calls work from it.
            CardsProvider.getInstance().setCurBook(currBook);
        } else {
            finish();
        }

        // Loads the first round into the three image slots; the scene text does not exist yet, so
        // only the views are filled.
        refreshScence();

        Animation a = AnimationUtils.loadAnimation(this,
                R.anim.fly_in_from_outside_to_bottom);
        mainContainer.startAnimation(a);

        Resources r = this.getResources();

        // Converts dp to pixels for scene layout; for example, on a density 2.0 screen 135 dp
        // becomes 270 px.
        this.physicalWorldPaddingBottom = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 135, r.getDisplayMetrics());

        this.physicalWorldPadding20Dp = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());

        this.Padding180Dp = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 180, r.getDisplayMetrics());

        this.Padding120Dp = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 120, r.getDisplayMetrics());

         // The banner ad view is created with a key from Utils and appended to mainLayout, then
         // asked to load one request.
         LinearLayout layout=(LinearLayout)findViewById(R.id.mainLayout);

            adView = new AdView(this, AdSize.BANNER, Utils.getAdmobKey(this));

            // Add the adView to it
            layout.addView(adView);

            AdRequest request = new AdRequest();
            adView.loadAd(request);

    }

	/**
	 * Converts a dp value to whole pixels for the current display by truncating; at density 1.5,
	 * 33 dp gives 49 px (49.5 truncated).
	 */
	private int getpixelInDp(int dpVal) {
		Resources r = this.getResources(); 

		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		                                        dpVal,
		                                        r.getDisplayMetrics());
	}
    
    /**
     * Starts a round: it resets isShowStar and fetches the next ScenceData, and when none remains
     * it opens the completion dialog instead.
     */
    private void refreshScence() {
        isShowStar = true;
        data = CardsProvider.getInstance().getOneScenceData();
        if (data == null) {
            onCompleteCurrBook();
        } else {
            Random r = new Random();
            // Picks the correct slot uniformly from 0, 1 and 2. For example, 2 puts the showing
            // card on the right, other card 1 in the middle and other card 2 on the left.
            showFlagNumber = r.nextInt(3);

            if (showFlagNumber == 0) {
                imageChoiceLeft.setImageDrawable(data.getShowingCard()
                        .getImage());
                imageChoiceRight.setImageDrawable(data.getOtherCard1()
                        .getImage());
                imageChoiceMid.setImageDrawable(data.getOtherCard2()
                        .getImage());

            } else if (showFlagNumber == 1) {
                imageChoiceMid.setImageDrawable(data.getShowingCard().getImage());
                imageChoiceRight.setImageDrawable(data.getOtherCard1()
                        .getImage());
                imageChoiceLeft.setImageDrawable(data.getOtherCard2().getImage());

            } else {
                imageChoiceRight.setImageDrawable(data.getShowingCard()
                        .getImage());
                imageChoiceMid.setImageDrawable(data.getOtherCard1().getImage());
                imageChoiceLeft.setImageDrawable(data.getOtherCard2()
                        .getImage());

            }
			
			// Scene objects exist only after onCreateScene; once they do, the prompt text is
			// replaced and both it and the question mark are re-centred for the new name's length.
			if(showingPicName != null)
			{
				showingPicName.setText(getShowingTextStr());
				showingPicName.setPosition(getShowingTextXPos(),physicalWorldPadding20Dp * 5);
				questionMark.setPosition(getQuestionMarkXPos() ,getpixelInDp(90));
			}
        }
    }

	/**
	 * Builds the prompt string: the fixed prefix followed by the correct card's name.
	 */
	private String getShowingTextStr(){
		return SHOWING_TEXT_PREFIX + data.getShowingCard().getCardName();
	}
	
	/**
	 * Estimates the prompt width as (name length + 5) full glyphs of SHOWING_TEXT_SIZE and centres
	 * it on the camera. For a 2-character name at density 1, the width is 7 × 33 = 231 px, so x =
	 * CAMERA_WIDTH/2 - 115.5.
	 */
	private float getShowingTextXPos(){
		return Constant.CAMERA_WIDTH / 2.0f - (data.getShowingCard().getCardName().length() + 5) / 2.0f * getpixelInDp(SHOWING_TEXT_SIZE);
	}

	/**
	 * Places the question mark just right of the estimated end of the prompt: half the estimated
	 * width past centre, plus half the 20 dp unit (integer division), plus 5 dp. With the same
	 * 2-character name at density 1, x = CAMERA_WIDTH/2 + 115.5 + 10 + 5.
	 */
	private float getQuestionMarkXPos(){
		return Constant.CAMERA_WIDTH / 2.0f + (data.getShowingCard().getCardName().length() + 5) / 2.0f * getpixelInDp(SHOWING_TEXT_SIZE) + physicalWorldPadding20Dp/2 + getpixelInDp(5);
	}
    @Override
    protected void onDestroy() {
        // Releases the ad view before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops prompt audio and background music; nulling mBackgroundSound lets onResume start a
        // fresh one.
        super.onPause();
        MobclickAgent.onPause(this);
        MediaPlayerImpl.getInstance().stop();
        if (mBackgroundSound != null) {
            mBackgroundSound.stopPlay();
            mBackgroundSound.cancel(true);
            mBackgroundSound = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored music setting so the button and the music match it on every return.
        isMusicOn = Utils.isMusicOn(this);
        setMusicButtonImage();
        MobclickAgent.onResume(this);
        if(isMusicOn){
            mBackgroundSound = new BackgroundSound(this);
            mBackgroundSound.execute();
        }
        // Replays the fixed prompt sound resource together with the current card's audio, so the
        // question is heard again on each return.
        if(this.data != null){
            MediaPlayerImpl.getInstance().playAudio(this,Uri.parse("android.resource://com.syrafen.renzhika/" + R.raw.diandiankanba),
                    this.data.getShowingCard().getAudio());
        }

    }

    /**
     * Maps each choice view to its slot number and compares it with showFlagNumber; a mismatch
     * shakes that slot's container and counts as a wrong answer.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.musicButtonGameView) {
            musicButtonUpdate();
        } else if (v.getId() == R.id.image_choice_left) {
            if (showFlagNumber == 0) {
                onRightClicked();
            } else {
                Animation animShake = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
                leftImageContainer.startAnimation(animShake);
                onWrongClicked();
            }
        } else if (v.getId() == R.id.image_choice_mid) {
            if (showFlagNumber == 1) {
                onRightClicked();
            } else {
                Animation animShake = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
                midImageContainer.startAnimation(animShake);
                onWrongClicked();
            }
        } else if (v.getId() == R.id.image_choice_right) {
            if (showFlagNumber == 2) {
                onRightClicked();
            } else {
                Animation animShake = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
                rightImageContainer.startAnimation(animShake);
                onWrongClicked();
            }
        }
    }

    /**
     * Does nothing while a previous correct answer is still animating, or when no round is loaded.
     */
    private void onRightClicked() {
        if (this.data != null && !rightClickProcessing) {
            this.rightClickProcessing = true;
            showCareImage(data.getShowingCard());
        }
    }

    /**
     * Clears isShowStar for the round, then plays the wrong-answer sound with the card's audio,
     * provided the round, the card and its audio all exist.
     */
    private void onWrongClicked() {
        isShowStar = false;
        if ((this.data != null) && (this.data.getShowingCard() != null)
                && (this.data.getShowingCard().getAudio() != null)) {
            MediaPlayerImpl.getInstance().playAudio(this,
                    Uri.parse("android.resource://com.syrafen.renzhika/" + R.raw.wrong_select_sound),
                    this.data.getShowingCard().getAudio());
        }

    }

    /**
     * Plays the correct card's own audio; called after a new round loads and when the question
     * mark is tapped.
     */
    private void playShowingItmeSound() {
        if ((this.data != null) && (this.data.getShowingCard().getAudio() != null)) {
            MediaPlayerImpl.getInstance().playAudio(this, this.data.getShowingCard().getAudio());
        }
    }

    /**
     * nextInt(100) gives 0 to 99, so the first four sounds cover 21, 20, 20 and 20 values and the
     * last covers 19; for example, 55 plays right_click_sound2.
     */
    private void playRightClickSound() {
        Random rd = new Random();
        int flag = rd.nextInt(100);
        if (flag <= 20) {
            SoundManager.playSound(R.raw.right_click_sound, 1);
        } else if (flag <= 40) {
            SoundManager.playSound(R.raw.right_click_sound1, 1);
        } else if (flag <= 60) {
            SoundManager.playSound(R.raw.right_click_sound2, 1);
        } else if (flag <= 80) {
            SoundManager.playSound(R.raw.right_click_sound3, 1);
        } else {
            SoundManager.playSound(R.raw.right_click_sound4, 1);
        }
    }

    private void playWrongClickSound() {
        SoundManager.playSound(R.raw.wrong_select_sound, 1);
    }

    private void playaddingStarSound() {
        SoundManager.playSound(R.raw.adding_star_sound, 1);
    }

    /**
     * Shows the icon that matches isMusicOn; called after every change to it.
     */
    protected void setMusicButtonImage() {
        if (isMusicOn) {
            musicButton.setImageResource(R.drawable.ic_music_on);
        } else {
            musicButton.setImageResource(R.drawable.ic_music_off);
        }
    }

    /**
     * Flips the music setting. Turning music on first stops any existing player, so this path
     * starts only one; turning it off stops and drops the player. The new value is stored through
     * Utils so onResume restores it.
     */
    protected void musicButtonUpdate() {
        isMusicOn = !isMusicOn;
        if (isMusicOn) {
            if (mBackgroundSound != null) {
                mBackgroundSound.stopPlay();
                mBackgroundSound.cancel(true);
                mBackgroundSound = null;
            }
            mBackgroundSound = new BackgroundSound(this);
            mBackgroundSound.execute();
        } else {
            if (mBackgroundSound != null) {
                mBackgroundSound.stopPlay();
                mBackgroundSound.cancel(true);
                mBackgroundSound = null;
            }
        }
        Utils.setMusicOn(this, isMusicOn);
        setMusicButtonImage();
    }

    /**
     * Plays a random success sound and zooms the correct card about its centre: it grows from 10%
     * to full size in the first 500 ms, holds, then shrinks to nothing from 1500 to 2000 ms.
     */
    private void showCareImage(ICard card) {
        playRightClickSound();
        cardImage.setImageDrawable(card.getImage());
        cardImage.setVisibility(View.VISIBLE);
        ScaleAnimation sa_1 = new ScaleAnimation(0.1f, 1.0f, 0.10f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa_1.setDuration(500);
        ScaleAnimation sa_2 = new ScaleAnimation(1f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa_2.setDuration(500);
        sa_2.setStartOffset(1500);
        // Passing true makes both scales share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(sa_1);
        animationSet.addAnimation(sa_2);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // After the zoom, hides the card and awards a star if the round had no wrong tap, then
            // loads the next round or shows the completion dialog.
            @Override
            public void onAnimationEnd(Animation animation) {
                cardImage.setVisibility(View.INVISIBLE);
                if (isShowStar) {
                    // The star's body and sprite go into the physics world and scene, which the
                    // engine update thread steps, so they are added on that thread.
                    runOnUpdateThread(new Runnable() {

                        @Override
                        public void run() {
                            // Horizontal centre, and vertically halfway between the top and the
                            // ground line at CAMERA_HEIGHT - 135 dp.
                            addStar(Constant.CAMERA_WIDTH / 2.0f, (Constant.CAMERA_HEIGHT - physicalWorldPaddingBottom) / 2.0f);
                            playaddingStarSound();
                        }

                    });
                }
                // Only this branch clears rightClickProcessing, after the new round is loaded,
                // animated in and its card audio started.
                if (CardsProvider.getInstance().isGoThruCurrBook()) {
                    refreshScence();
                    Animation a = AnimationUtils.loadAnimation(GameView.this,
                            R.anim.fly_in_from_outside_to_bottom);
                    mainContainer.startAnimation(a);
                    playShowingItmeSound();
                    rightClickProcessing = false;
                } else {
                    onCompleteCurrBook();
                }

            }
        });
        cardImage.startAnimation(animationSet);
    }

    /**
     * Fixed landscape and full screen, with a CAMERA_WIDTH by CAMERA_HEIGHT camera scaled to fit
     * while keeping that aspect ratio.
     */
    @Override
    public EngineOptions onCreateEngineOptions() {
        Camera camera = new Camera(0, 0, Constant.CAMERA_WIDTH, Constant.CAMERA_HEIGHT);
        return new EngineOptions(true,
                ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(Constant.CAMERA_WIDTH,
                        Constant.CAMERA_HEIGHT), camera);
    }

    @Override
    public void onAccelerationAccuracyChanged(AccelerationData pAccelerationData) {

    }

    @Override
    protected void onCreateResources() {
        /*
         * Textures
		 */

        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

        // Bold white font on a 1024 x 1024 texture, sized to SHOWING_TEXT_SIZE in pixels so it
        // matches the width estimates in getShowingTextXPos.
        mFont = FontFactory.create(getFontManager(),getTextureManager(), 1024, 1024, TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), getpixelInDp(SHOWING_TEXT_SIZE), 0xFFFFFFFF);
        mFont.load();

        // The 64 x 64 atlas holds only the star image, at its origin.
        this.mBitmapTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(), 64, 64,
                TextureOptions.BILINEAR);
        this.mCircleFaceTextureRegion = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(this.mBitmapTextureAtlas, this, "start_jumper_64.png", 0, 0);
        this.mBitmapTextureAtlas.load();

        // Three images share one 1024 x 1024 atlas, stacked at y 0, 324 and 648, so each must fit
        // in the band down to the next offset or the regions would overlap.
        this.mAutoParallaxBackgroundTexture = new BitmapTextureAtlas(this.getTextureManager(), 1024, 1024);
        this.mBackGdTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mAutoParallaxBackgroundTexture,
                this, "home_bkground.png", 0, 0);
		this.mTextGdTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mAutoParallaxBackgroundTexture,
		        this, "bg_blackboard.png", 0, 324);
		this.mQuestionMarkTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mAutoParallaxBackgroundTexture,
                this, "question_mark.png", 0, 648);

        this.mAutoParallaxBackgroundTexture.load();

    }

    @Override
    protected Scene onCreateScene() {
        this.mScene = new Scene();
        final VertexBufferObjectManager vertexBufferObjectManager = getVertexBufferObjectManager();
        // The background sprite is stretched to the full camera size.
        final SpriteBackground gameBackGroundSprite = new SpriteBackground(0f, 0F, 0f,
                new Sprite(0F, 0F, Constant.CAMERA_WIDTH,
                Constant.CAMERA_HEIGHT, this.mBackGdTextureRegion, vertexBufferObjectManager));

        // Text backdrop starts at (100 dp, 40 dp), with width CAMERA_WIDTH - 140 dp and height
        // CAMERA_HEIGHT - 180 dp (120 dp + 60 dp).
        Sprite textBackGroundSprite = new Sprite(physicalWorldPadding20Dp * 5, physicalWorldPadding20Dp * 2, Constant.CAMERA_WIDTH - physicalWorldPadding20Dp * 7, Constant.CAMERA_HEIGHT - Padding120Dp - physicalWorldPadding20Dp * 3 , this.mTextGdTextureRegion, vertexBufferObjectManager);
        // The text's character capacity is fixed here, so it is made for the prompt with the
        // book's longest card name; setText in refreshScence then shows every name whole.
        int longestName = 0;
        // Scans every card of the current book through CardsProvider, which onCreate has set.
        for (int i = 0; i < CardsProvider.getInstance().getCardsNumber(); i++) {
            longestName = Math.max(longestName, CardsProvider.getInstance().getCardByIndex(i).getCardName().length());
        }
        showingPicName = new Text(getShowingTextXPos(),physicalWorldPadding20Dp * 5, mFont, getShowingTextStr(), SHOWING_TEXT_PREFIX.length() + longestName, vertexBufferObjectManager);


        // The question mark is a 60 dp square, 90 dp from the top; it carries no user data, and
        // onAreaTouched uses that to tell it apart from stars.
        questionMark = new Sprite(getQuestionMarkXPos(), getpixelInDp(90), physicalWorldPadding20Dp * 3, physicalWorldPadding20Dp * 3,this.mQuestionMarkTextureRegion, vertexBufferObjectManager);
        mScene.setBackground(gameBackGroundSprite);
        // Gravity is Earth's value pointing down the screen until the accelerometer overrides it;
        // false turns off body sleeping.
        mPhysicsWorld = new PhysicsWorld(new Vector2(0, 9.80665f), false);

        // The ground sits 135 dp above the bottom, so stars stay in the area above it; the roof
        // and side walls have zero thickness along the screen edges.
        final Rectangle ground = new Rectangle(0, Constant.CAMERA_HEIGHT - physicalWorldPaddingBottom,
                Constant.CAMERA_WIDTH, 1, vertexBufferObjectManager);
        final Rectangle roof = new Rectangle(0, 0, Constant.CAMERA_WIDTH, 0,
                vertexBufferObjectManager);
        final Rectangle left = new Rectangle(0, 0, 0, Constant.CAMERA_HEIGHT,
                vertexBufferObjectManager);
        final Rectangle right = new Rectangle(Constant.CAMERA_WIDTH, 0, 0,
                Constant.CAMERA_HEIGHT, vertexBufferObjectManager);
        // Each edge becomes a static box body with the wall fixture, enclosing the stars.
        PhysicsFactory.createBoxBody(mPhysicsWorld, ground, BodyDef.BodyType.StaticBody, WALL_FIXTURE_DEF);
        PhysicsFactory.createBoxBody(mPhysicsWorld, roof, BodyDef.BodyType.StaticBody, WALL_FIXTURE_DEF);
        PhysicsFactory.createBoxBody(mPhysicsWorld, left, BodyDef.BodyType.StaticBody, WALL_FIXTURE_DEF);
        PhysicsFactory.createBoxBody(mPhysicsWorld, right, BodyDef.BodyType.StaticBody, WALL_FIXTURE_DEF);
        mScene.attachChild(textBackGroundSprite);
        mScene.attachChild(ground);
        mScene.attachChild(roof);
        mScene.attachChild(left);
        mScene.attachChild(right);
        mScene.attachChild(questionMark);
        mScene.attachChild(showingPicName);

        // Registering the world as an update handler makes the scene step the physics each frame.
        mScene.registerUpdateHandler(mPhysicsWorld);
        mScene.setOnAreaTouchListener(this);
        // Only the question mark is touchable at first; addStar registers each new star.
        mScene.registerTouchArea(questionMark);

        return this.mScene;
    }


    private int getTextXPos(int length) {
        int xPos = 0;
        if (length <= 2) {
            xPos = physicalWorldPadding20Dp * 8;
        } else if (length == 3) {
            xPos = physicalWorldPadding20Dp * 7;
        } else if (length == 4) {
            xPos = physicalWorldPadding20Dp * 5;
        } else {
            xPos = physicalWorldPadding20Dp * 7;
        }
        return xPos;
    }

    /**
     * The accelerometer feeds gravity only while the game runs; onPauseGame turns it off.
     */
    @Override
    public synchronized void onResumeGame() {
        super.onResumeGame();
        this.enableAccelerationSensor(this);
    }

    @Override
    public synchronized void onPauseGame() {
        super.onPauseGame();
        this.disableAccelerationSensor();
    }

    /**
     * Kicks a tapped star with a velocity based on the current tilt: x = (gx + 0.5) × 80 and y =
     * (gy - 0.5) × 50. With gx = 0 and gy = 0 this gives (40, -25). The pooled vector is recycled
     * once it is set.
     */
    private void jumpStar(Body body) {
        final Vector2 velocity = Vector2Pool.obtain((this.mGriavityX+0.5f) * 80,
                (this.mGriavityY-0.5f) * 50);
        body.setLinearVelocity(velocity);
        Vector2Pool.recycle(velocity);
    }

    /**
     * Gives a new star one of four diagonal speeds of ±48 by ±25: values 0 to 25 give (-48, -25),
     * 26 to 50 give (48, 25), 51 to 75 give (-48, 25) and 76 to 99 give (48, -25).
     */
    private void initalShowUpStar(Body body) {
        Random rd = new Random();
        int flag = rd.nextInt(100);
        float xAcc = 48;
        float yAcc = -25;
        if (flag <= 25) {
            xAcc *= -1;
        } else if (flag <= 50 && flag > 25) {
            yAcc *= -1;
        } else if (flag <= 75 && flag > 50) {
            xAcc *= -1;
            yAcc *= -1;
        } // else xAcc is positive.
        final Vector2 velocity = Vector2Pool.obtain(xAcc, yAcc);
        body.setLinearVelocity(velocity);
        Vector2Pool.recycle(velocity);
    }

    /**
     * Creates a star sprite at the given point, a dynamic circle body for it, and a connector that
     * copies the body's position and rotation to the sprite on each step. The body is stored as
     * user data, which onAreaTouched uses to recognise stars.
     */
    private void addStar(final float pX, final float pY) {
        mFaceCount++;
        Debug.d("star: " + mFaceCount);

        final Sprite star = new Sprite(pX, pY, this.mCircleFaceTextureRegion,
                this.getVertexBufferObjectManager());
        Debug.d("star:  Sprite");

        final Body body = PhysicsFactory.createCircleBody(this.mPhysicsWorld, star,
                BodyDef.BodyType.DynamicBody, CIRCLE_FIXTURE_DEF);
        Debug.d("star:  createCircleBody");

        this.mScene.attachChild(star);
        Debug.d("star:  attachChild");

        star.setUserData(body);

        this.mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(star, body, true, true));
        Debug.d("star:  registerPhysicsConnector");

        mScene.registerTouchArea(star);
        Debug.d("star:  registerTouchArea");

        initalShowUpStar(body);
        Debug.d("star: " + mFaceCount + " exit");
    }

    /**
     * Uses the raw accelerometer X and Y directly as the world's gravity, so tilting the device
     * moves the stars; the values are also kept for jumpStar.
     */
    @Override
    public void onAccelerationChanged(final AccelerationData pAccelerationData) {
        this.mGriavityX = pAccelerationData.getX();
        this.mGriavityY = pAccelerationData.getY();
        final Vector2 gravity = Vector2Pool.obtain(this.mGriavityX, this.mGriavityY);
        this.mPhysicsWorld.setGravity(gravity);
        Vector2Pool.recycle(gravity);
    }

    /**
     * Acts only on touch-down. A sprite carrying a body is a star and gets kicked; any other touch
     * area, such as the question mark, replays the card's audio. The touch is always reported as
     * handled.
     */
    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea,
            float pTouchAreaLocalX, float pTouchAreaLocalY) {
        if (pSceneTouchEvent.isActionDown()) {
            final Sprite spriteArea = (Sprite) pTouchArea;
            if (spriteArea.getUserData() != null) {
                final Body starBody = (Body) spriteArea.getUserData();
                jumpStar(starBody);
            } else {
                playShowingItmeSound();
            }
        }
        return true;
    }

    private void rotateAnimation() {
        Animation animRotate = AnimationUtils.loadAnimation(this, R.anim.rotation_animation);
        animRotate.setRepeatCount(0);
        animRotate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }

    private void moveAnnimation() {
        TranslateAnimation anim = new TranslateAnimation(0.0f, 2000.0f, 0.0f, 0.0f);
        anim.setDuration(1000);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

    }

    /**
     * Plays the win sound and shows a dialog. Its OK button relaunches this activity with the same
     * category so the book starts over, and the other button closes the dialog and the game.
     */
    private void onCompleteCurrBook() {
        MediaPlayerImpl.getInstance().playAudio(this,
                Uri.parse("android.resource://com.syrafen.renzhika/" + R.raw.audio_win));

        final Dialog dialog = new Dialog(GameView.this, R.style.myDialogTheme);
        dialog.setContentView(R.layout.dialog_layout);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(R.string.curr_book_complete);
        // The text size is set in pixels from a 16 dp conversion.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getpixelInDp(this, 16));
        final Button buttonOk = (Button) dialog.findViewById(R.id.button_ok);
        buttonOk.setText(R.string.once_again);
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Intent i = new Intent(GameView.this, GameView.class);
                i.putExtra(Constant.CATEGORY_KEY, cate);
                startActivity(i);
                dialog.cancel();
            }
        });
        final Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel);
        buttonCancel.setText(R.string.learn_other_cards);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GameView.this.finish();
            }
        });

        dialog.show();
    }

}
