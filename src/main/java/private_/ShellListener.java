/*
 * Process callbacks: start, command and output lines, exit code. The default implementations do
 * nothing.
 */
package private_;

public class ShellListener {
    public void onStart(Process process){}
    public void onCommand(String line){}
    public void onExit(int code){}
}
