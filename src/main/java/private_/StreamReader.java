/*
 * Thread that reads an input stream line by line until the stream ends, passes each line to its
 * own onLine when a subclass implements LineCallback, and then closes the reader. A read error
 * ends the loop without being reported.
 */
package private_;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

class StreamReader extends Thread {

    public interface LineCallback {
        public void onLine(String data);
    }

    private BufferedReader reader = null;

    private List<String> lines = null;

    private LineCallback owner = null;

    public StreamReader(final String threadName, InputStream inputStream) {
        reader = new BufferedReader(new InputStreamReader(inputStream));

        // Checked in the constructor, so only subclasses that implement LineCallback receive
        // lines.
        if (this instanceof  LineCallback){
            owner = (LineCallback) this;
        }
    }

    @Override
    public void run(){
        try{
            String line;
            while ((line = reader.readLine()) != null) {
                if (lines != null) {
                    lines.add(line);
                }

                if (owner != null){
                    owner.onLine(line);
                }
            }
        }
        catch (IOException e) {
        }
        try {
            reader.close();
        } catch (IOException e){
        }
    }
}
