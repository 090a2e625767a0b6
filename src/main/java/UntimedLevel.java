/*
 * A level whose type 2 budget does not drain in play and shows no gauge.
 */
public class UntimedLevel extends GameLevel {
}
