/*
 * Shows a logo image centered on a black screen as the first display. Any key press only repaints
 * it; leaving the screen is done through the commands that MSameGame adds.
 */
package msame;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas{

        Display display;
        private Image logo;
        int logoX, logoY, width, height;

        public SplashCanvas( Display display ){
                this.display = display;
                width = this.getWidth();
                height = this.getHeight();
                
                try{
                        logo = Image.createImage("/msame/SGLogo.png");
                }catch(IOException e){

                }

                // Centering assumes a 120 by 120 logo; a canvas 176 pixels wide gives logoX 28.
                logoX = (width-120)/2;
                logoY = (height-120)/2;
        }

        protected void paint( Graphics g ){
                g.setColor(0x00000000);
                g.fillRect(0, 0, width, height);
                g.drawImage( logo, logoX, logoY, Graphics.TOP|Graphics.LEFT);
        }

        public void keyPressed( int keyCode ){
                switch( this.getGameAction(keyCode) ){
                        default: this.repaint();
                }

        }

        void show(){
                display.setCurrent( this );
                this.repaint();
        }
}
