/*
 * A level whose loadAssets skips 68, 71 and 73; they are read when first used.
 */
public class MinimalLevel extends GameLevel {
}
