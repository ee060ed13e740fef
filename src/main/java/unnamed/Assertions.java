/*
 * Logs the message to standard output and throws an Exception carrying it when the condition is
 * false.
 */
package unnamed;

public final class Assertions
{
    public static void check(boolean value, String msg) throws Exception {
        if (!value) {
            System.out.println(new StringBuffer("assert: ").append(msg).toString());
            throw new Exception(msg);
        }
    }
}
