/*
 * Parses scripts value by value. The number tokens, not the lines, set the 100 percent mark, and
 * each number is delivered on its own with its own progress. Each parse call waits until 500 ms
 * after the previous token of any kind, so commas and line ends also cost a wait.
 */
package com.sun.kvem.midp;

import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;

public class SensorScriptParserSimple extends SensorScriptParser{
    
    /**
     * @param parent
     * @param dest
     */
    protected SensorScriptParserSimple(Parsed parent, int dest) {
        super(parent,dest);
    }

    @Override
    protected int getScriptCapacity() throws IOException{
        
        int counter = 0;
        
        FileReader reader = new FileReader(scriptName);
        // This tokenizer only serves counting; startParse replaces it with a new one on a fresh
        // reader before parsing.
        script = new StreamTokenizer(reader);
        script.slashSlashComments(true);
        script.eolIsSignificant(true);
        script.parseNumbers();
        
        while (true) {

            int c = script.nextToken();
            if (c == StreamTokenizer.TT_EOF) {
                System.out.println("c="+counter);
                reader.close();
                return counter;
            } else if (c == StreamTokenizer.TT_NUMBER) {
                counter++;
            }
        }
    }
    
    @Override
    protected void parse() throws IOException {
        
        while(System.currentTimeMillis() < currentTime + 500);
        
        currentParseResult = script.nextToken();
        
        switch (currentParseResult) {
            case StreamTokenizer.TT_EOF:
                stopParse();
                break;
                
            case StreamTokenizer.TT_EOL:
                break;
                
            case StreamTokenizer.TT_NUMBER:
                
                if (state != STATE_STOP) {

                    // With 5 numbers in the file, the second gives 2/5*100 = 40.0.
                    float currentParam = ((float) (++completeCounter)
                            / capacityCounter * 100);

                    updateData(currentParam, dest, script.nval);
                }
                break;
        }
        currentTime = System.currentTimeMillis();
    }
}
