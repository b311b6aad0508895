import static org.junit.Assert.*;

import org.junit.Test;

public class FieldTest extends EmulatorTestBase {

    @Test
    public void walkingMovesThePlayer() {
        Engine engine = startField();
        int y = engine.player.posY;
        canvas.keyPressed(-2);
        step(5);
        canvas.keyReleased(-2);
        System.out.println("moved " + y + " -> " + engine.player.posY + " hp " + engine.player.hp);
        assertTrue(engine.player.posY > y);
    }
}
