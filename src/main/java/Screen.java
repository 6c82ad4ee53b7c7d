/*
 * Base screen whose handlers are all empty defaults, so subclasses override only the input,
 * lifecycle and paint hooks they need. startDrag returns false unless it is overridden.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class Screen {

   
    public void paint(Graphics graphics) {
    }

    public void onEnter() {
    }

    public void update() {
    }

    public void onExit() {
    }

    public void moveLeft() {
    }

    public void moveRight() {
    }

    public void moveUp() {
    }

    public void moveDown() {
    }

    public void select() {
    }

    public void leftSoftPressed() {
    }

    public void rightSoftPressed() {
    }

    public void pointerPressed(int x,int y){};
    
    public void pointerMoved(int y){};

    public void pointerTapped(int x, int y){};

    public boolean startDrag(int x, int y){return false;};

    public void pointerReleased(int x, int y) {}

    /**
     * Only prints the displayable to standard output.
     */
    public static void submitForm(Displayable d){
        System.out.println("onSubmitForm: "+d);
    }

}
