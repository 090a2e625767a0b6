/*
 * A level whose type 2 budget drains in the countdown too and is kept on restart.
 */
public class ContinuousLevel extends GameLevel {
}
