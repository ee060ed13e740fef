/*
 * Loads emoticon definitions from a properties-style resource, one "code fileName" entry per line,
 * and decodes /emoticons/<fileName>.png for each entry. Every entry fills the parallel codes and
 * images lists. A run of consecutive entries naming the same file adds only one element to the
 * unique lists, so several codes can share one image. replaceCodes turns each code in a string
 * into a single char derived from its entry index. drawEmoticon takes that same entry index, while
 * the unique-list methods work on run indexes.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EmoticonSet {

    /**
     * Parallel to images: entry ee here is the code that replaceCodes encodes using index ee.
     */
    private Vector codes =new Vector(5,5);
    private Vector images=new Vector(5,5);
    private Vector descriptions =new Vector(5,5);

    /**
     * Holds only the first code of each run of consecutive entries that share an image file; it
     * stays parallel to uniqueImages and descriptions.
     */
    private Vector uniqueCodes =new Vector(5,5);
    private Vector uniqueImages=new Vector(5,5);

    /**
     * Largest height and width seen over all entries' images; both stay 0 until an entry loads.
     */
    public int maxHeight=0;
    public int maxWidth=0;

    public EmoticonSet() throws Exception {
        // db records the last step reached, so the failure message can tell where loading stopped;
        // filePath holds the last line or image path read.
        int db=1;
        String filePath="";
        try {
            db=2;
            final String dbname="/emoticons/emoticon.properties";
            final InputStream is=getClass().getResourceAsStream(dbname);
            db=3;
            final InputStreamReader r=new InputStreamReader(is);
            db=4;
            StringBuffer sb=new StringBuffer();
            int ch;
            String filePathPrev=null;
            db=5;
            db=6;
            while (true) {
                ch=r.read();
                if (ch==-1)
                    break;
                db=7;
                // An entry is parsed when a line break arrives; the empty buffer between a \r and
                // \n pair fails the length check and is skipped.
                if (ch=='\n'||ch=='\r') {
                    db=8;
                    if (sb.length()>0) {
                        db=9;
                        final String s=sb.toString();
                        filePath=s;
                        db=10;
                        // Only the first space splits the line: "a b c" gives code "a" and file
                        // name "b c". Lines with no space are ignored.
                        int idx=s.indexOf(' ');
                        db=11;
                        if (idx!=-1) {
                            db=12;
                            final String code=s.substring(0,idx);
                            db=13;
                            codes.addElement(code);
                            db=14;
                            final String fileName=s.substring(idx+1,s.length());
                            db=15;
                            final String imagePath=new StringBuffer("/emoticons/").append(fileName).append(".png").toString();
                            db=16;
                            filePath=imagePath;
                            final Image image=Image.createImage(imagePath);
                            db=17;
                            this.images.addElement(image);
                            db=18;
                            maxHeight=Math.max(maxHeight,image.getHeight());
                            maxWidth=Math.max(maxWidth,image.getWidth());
                            db=19;
                            db=20;
                            // Compares with the previous entry's path only, so equal files that
                            // are not adjacent each get their own unique entry.
                            if (!imagePath.equals(filePathPrev)) {
                                 db=21;
                                 this.uniqueImages.addElement(image);
                                 db=22;
                                 // Underscores become spaces, so file big_smile gives the
                                 // description "big smile".
                                 this.descriptions.addElement(fileName.replace('_',' '));
                                 db=23;
                                 this.uniqueCodes.addElement(code);
                                 db=24;
                            }
                            db=25;
                            filePathPrev=imagePath;
                        }
                    }
                    db=26;
                    sb.setLength(0);
                } else {
                    db=27;
                    sb.append((char)ch);
                    db=28;
                }
            }
            r.close();
        } catch (final Exception e) {
            e.printStackTrace();
            
            // Any exception, from reading or from decoding a PNG, is printed and then passed as a
            // false condition to Assertions.check, with the db step and file path in the message.
            Assertions.check(false,new StringBuffer("Unable to load emoticons, db=").append(db).append(" file=").append(filePath).toString());
        }
    }

    /**
     * Codes are processed in list order, and each is replaced at every occurrence before the next
     * is tried, so an earlier code wins where two overlap. Entry ee maps to char -(ee+2)-1 cast to
     * 16 bits: entry 0 becomes 0xFFFD and entry 1 becomes 0xFFFC.
     */
    public final String replaceCodes(String s) throws Exception {
        int verticalSkip=0;
        for (int ee=0;ee<codes.size();ee++) {
            final String code=(String)codes.elementAt(ee);
            while (true) {
                final int idx=s.indexOf(code);
                if (idx!=-1) {
                    s=replaceRange(s,idx,code.length(),(char)(-(ee+2)-1));
                } else {
                    break;
                }
            }
        }
        return s;
    }

    static private String replaceRange(final String s,final int a,final int l,final char emo) throws Exception{
       Assertions.check(emo<=0xffff,"internal error 200504231025");
       // Keeps the text before index a, puts emo in place of the l characters starting at a, and
       // appends the rest: ("a:)b",1,2,x) gives "axb".
       return new StringBuffer(String.valueOf(s.substring(0,a))).append(emo).append(s.substring(a+l,s.length())).toString();
    }

    
     /**
      * emotNum is the entry index encoded by replaceCodes, not a unique index. With real false
      * nothing is drawn and only the width is returned, so the same call can measure without
      * painting.
      */
     public final int drawEmoticon(int emotNum,Graphics g,int x,int y,boolean real) {
         final Image image=(Image)this.images.elementAt(emotNum);
         if (real) {
             g.drawImage(image,x,y,Graphics.LEFT|Graphics.TOP);
         }
         return image.getWidth();
     }

     /**
      * Indexes the unique list, as getCode does, unlike drawEmoticon.
      */
     public final void drawEmoticonImage(int emotNum,Graphics g,int x,int y) {
         final Image image=(Image)this.uniqueImages.elementAt(emotNum);
         g.drawImage(image,x,y,Graphics.LEFT|Graphics.TOP);
     }

     public final String getCode(int uniqueEmotNum) {
         return (String)this.uniqueCodes.elementAt(uniqueEmotNum);
     }

     public final int getUniqueCount() {
         return this.uniqueImages.size();
     }

     
     /**
      * Counts every entry, including codes that share an image, so it can exceed getUniqueCount.
      */
     public final int getCount() {
         return this.images.size();
     }

}
