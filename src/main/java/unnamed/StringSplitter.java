package unnamed;

/**
 * Splits a string on a one-character delimiter: "a,,b" with "," yields "a", "", "b", and then next
 * throws.
 */
public final class StringSplitter {

    /*========================================================
     * CONSTRUCTOR / FINALIZER
     *========================================================*/
   
    /**
     * Creates a new StringSplitter with a string which is to be 
     * split up and a delimiter, which is used to separate
     * tokens. 
     *
     * @param aString a String to be splitted.
     * @param aDelimiter a delimiter used to separate tokens in
     *        the tokenized string. If the delimiter is not a single char,
     *        it will not work correctly.
     */
    public StringSplitter( String aString, String aDelimiter ){
        delimiter  = aDelimiter;        
        // The appended delimiter closes the final token, so "a,b" yields "b" as well as "a".
        string = aString + aDelimiter; 
        index  = 0;
        last = string.indexOf( delimiter, index );        
    }

    /*========================================================
     * PRIVATE METHODS
     *========================================================*/       

    private boolean hasNext(){

        if( last != -1 && index <= last )
            return true;

        return false;
    }

    /*========================================================
     * PUBLIC METHODS
     *========================================================*/ 
   
    public final String next() throws Exception {
       
            if( hasNext() ){
                String token = string.substring( index, last );
                // Skipping exactly one character is why the delimiter must be a single char.
                index = last + 1;
                last = string.indexOf( delimiter, index );               
                return token;
            } else {
                throw new Exception("no next entry"); 
            }
    }
    

    /*========================================================
     * VARIABLES
     *========================================================*/ 

    private String string;
    private int    index;
    private String delimiter;
    private int    last;
}
