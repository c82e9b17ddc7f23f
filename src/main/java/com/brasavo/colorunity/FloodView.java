/*
 * Paints a Game as a grid of squares. setPaints, setBoardSize and drawGame each store their value
 * and invalidate, and onDraw reads all three, so each colour index in the game needs a paint at
 * that index.
 */
package com.brasavo.colorunity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the board: each cell a square in the paint of its colour index, the board fitting the
 * view.
 */
public class FloodView extends View {
    private Paint[] paints;
    private int boardSize;
    Game game;

    public FloodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaints(Paint[] paints) {
        this.paints = paints;
        invalidate();
    }

    public void setBoardSize(int boardSize) {
        this.boardSize = boardSize;
        invalidate();
    }

    public void drawGame(Game game) {
        this.game = game;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until drawGame has supplied a game.
        if (game == null) {
            return;
        }
        // The shorter side sets the cell size, so the board stays square; a 720 × 1000 view with
        // 12 cells gives 60 px cells.
        float cell = (float) Math.min(getWidth(), getHeight()) / boardSize;
        for (int x = 0; x < boardSize; x++) {
            for (int y = 0; y < boardSize; y++) {
                canvas.drawRect(x * cell, y * cell, (x + 1) * cell, (y + 1) * cell,
                        paints[game.getColor(x, y)]);
            }
        }
    }
}
