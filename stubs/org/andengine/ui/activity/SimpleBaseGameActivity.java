// Stand-in for AndEngine's simple game activity: the one GameView extends; the work is in BaseGameActivity.
package org.andengine.ui.activity;

public abstract class SimpleBaseGameActivity extends BaseGameActivity {
}
