/*
 * Loads the textures, atlas regions, animation and sound set the play screen draws with, and holds
 * them in static fields. load must run before any field is read: it shows the game's progress
 * dialog, picks a Sounds instance from a stored instrument preference, builds each Texture, cuts
 * TextureRegions out of it by rectangles, then dismisses the dialog. reload calls reload on each
 * of the eleven Textures that load created, so it too depends on load having run. Regions hold
 * their Texture objects, so reload works only on textures and leaves every region in place.
 */
package kr.mideno.android.classicplayer.play;

import kr.mideno.android.classicplayer.commons.Utils;
import kr.mideno.android.classicplayer.instances.Sounds;
import kr.mideno.android.classicplayer.play.framework.Sound;
import kr.mideno.android.classicplayer.play.framework.gl.Animation;
import kr.mideno.android.classicplayer.play.framework.gl.NumberFont;
import kr.mideno.android.classicplayer.play.framework.gl.Texture;
import kr.mideno.android.classicplayer.play.framework.gl.TextureRegion;
import kr.mideno.android.classicplayer.play.framework.impl.GLGame;

public class Assets {
    public static Texture background;
    public static TextureRegion backgroundRegion;
    
    public static Texture buttonN;
    public static TextureRegion buttonNRegion;
    public static Texture buttonP;
    public static TextureRegion buttonPRegion;
    
    public static Texture items; 
    public static TextureRegion pauseRegion;
    public static NumberFont numberFont;
    public static TextureRegion gageRegion;
    public static TextureRegion tapRegion;
    /**
     * Fixed at three slots when the class loads; load fills indexes 0 to 2 from the items atlas.
     */
    public static TextureRegion[] comboStateRegion = new TextureRegion[3];
    public static TextureRegion comboRegion;
    public static TextureRegion gameoverRegion;
    
    public static Texture explosion;
    public static TextureRegion explosionRegion;
    
    public static Texture[] star;
    public static TextureRegion[] starRegion;
    
    public static Texture explosion2Texture;
    public static Animation explosion2Anim;
    
    public static Texture invader;
    public static TextureRegion invaderRegion;
    
    public static Texture invader_h;
    public static TextureRegion invader_hRegion;
    
    public static Sounds sounds;
    
    public static void load(GLGame game) {

    	game.showPrgDlg();
    	// The stored PRE_INSTRUMENT_TYPE value selects the sound set, with 0 passed along as the
    	// fallback value.
    	sounds = Sounds.getSounds(game, Utils.getIntByPreference(game, "PRE_INSTRUMENT_TYPE", 0));

    	background = new Texture(game, "background.jpg", false);
    	// Covers the whole 800 by 480 image, the same size as GameScreen's camera frustum, which
    	// draws it full-screen.
    	backgroundRegion = new TextureRegion(background, 0, 0, 800, 480);
    	
    	buttonN = new Texture(game, "button_n.png", false);
    	buttonNRegion = new TextureRegion(buttonN, 0, 0, 128, 128);
    	
    	buttonP = new Texture(game, "button_p.png", false);
    	buttonPRegion = new TextureRegion(buttonP, 0, 0, 128, 128);

    	items = new Texture(game, "items.png", true);
    	
        // Each following region is cut from the shared items atlas by its four numbers, so moving
        // art inside items.png means editing these values.
        pauseRegion = new TextureRegion(items, 2, 38, 260, 162);
        numberFont = new NumberFont(items, 264, 234, 4, 62, 72);
        gageRegion = new TextureRegion(items, 0, 496, 512, 17);
        tapRegion = new TextureRegion(items, 0, 213, 52, 197);
        
        comboStateRegion[0] = new TextureRegion(items, 277, 0, 233, 53);
        comboStateRegion[1] = new TextureRegion(items, 277, 54, 163, 52);
        comboStateRegion[2] = new TextureRegion(items, 277, 107, 223, 53);
        
        comboRegion = new TextureRegion(items, 277, 162, 233, 61);
        gameoverRegion = new TextureRegion(items, 61, 213, 195, 144);
        
        explosion = new Texture(game, "explode.png", false);
        explosionRegion = new TextureRegion(explosion, 0, 0, 256, 256);
        
        // Index 0 is gold, 1 silver and 2 bronze, and reload refreshes all three.
        star = new Texture[3];
        starRegion = new TextureRegion[3];
        star[0] = new Texture(game, "star_gold.png", false);
        starRegion[0] = new TextureRegion(star[0], 0, 0, 64, 64);
        
        star[1] = new Texture(game, "star_silver.png", false);
        starRegion[1] = new TextureRegion(star[1], 0, 0, 64, 64);
        
        star[2] = new Texture(game, "star_bronze.png", false);
        starRegion[2] = new TextureRegion(star[2], 0, 0, 64, 64);
        
        explosion2Texture = new Texture(game, "explode2.png", true);
        // The nested loop below steps 171 while below 512, taking offsets 0, 171 and 342 on each
        // axis, so it yields exactly 3 by 3 = 9 frames, row by row; any change to the step or
        // bound must keep the count at 9, or keyFrames overflows or keeps nulls.
        TextureRegion[] keyFrames = new TextureRegion[9];
        int index = 0;
        
        for(int y=0; y<512; y+=171)
            for(int x=0; x<512; x += 171)
                keyFrames[index++] = new TextureRegion(explosion2Texture, x, y, 171, 171);
        
        explosion2Anim = new Animation(0.04f, keyFrames);

        invader = new Texture(game, "invader4.png", false);
        invaderRegion = new TextureRegion(invader, 0, 0, 128, 128);
        
        invader_h = new Texture(game, "invader4_h.png", false);
        invader_hRegion = new TextureRegion(invader_h, 0, 0, 128, 128);
        
        game.dismissPrgDlg();
    }
    
    /**
     * Must follow load; before it every texture field is null and the first call throws a
     * NullPointerException.
     */
    public static void reload() {
        background.reload();
        items.reload();
        buttonN.reload();
        buttonP.reload();
        explosion.reload();
        star[0].reload();
        star[1].reload();
        star[2].reload();
        explosion2Texture.reload();
        invader.reload();
        invader_h.reload();
    }
    
    /**
     * Passes a fixed argument of 1 to the given Sound's play.
     */
    public static void playSound(Sound sound) {
        sound.play(1);
    }
}
