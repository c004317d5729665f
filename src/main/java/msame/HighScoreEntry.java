/*
 * A five-character name and an integer score that can be converted to and from a fixed 7-byte
 * record for storage. setName pads the name with spaces or cuts it to exactly five characters, and
 * toBytes relies on that when it copies five name bytes.
 */
package msame;

/**
 * HighScoreEntry
 *
 */
public class HighScoreEntry
{
        private String name;
        private int score;

        /**
         * Record layout is 7 bytes: 5 name bytes, then the score in base 127 as data[5]*127 +
         * data[6], with data[5] read unsigned.
         */
        public HighScoreEntry( byte[] data ){
                this.name = new String( data,0,5);
                this.score = (data[5]&0xFF)*127 + data[6];
        }


        public HighScoreEntry( String name, int score ){
                this.setScore( score);
                this.setName( name);
        }

        byte[] toBytes(){
                byte[] data = new byte[7];
                byte[] name_data = this.name.getBytes();

                for( int i=0;i<5;i++){
                        data[i] = name_data[i];
                }

                // Example: 1000 gives high 7 and low 111, stored as bytes 7 and 111, and the byte
                // constructor reads back 7*127+111 = 1000. low always lies in 0..126, so it fits a
                // signed byte.
                int high = score/127;
                int low = score - high*127;

                data[5] = (byte)high;
                data[6] = (byte)low;

                return data;
        }

        public String getName()
        {
                return name;
        }

        public void setName( String a_name )
        {
                String pad_string = "     ";
                if( a_name.length() > 5 ){
                        this.name = a_name.substring( 0,5);
                }else if( a_name.length() < 5 ){
                        // For example, "ab" becomes "ab" plus three spaces, and "abcdefg" becomes
                        // "abcde".
                        this.name = a_name.concat( pad_string.substring( 0,5-a_name.length() ) );
                }else
                        this.name = a_name;
        }

        public int getScore()
        {
                return score;
        }

        public void setScore( int a_score )
        {
                this.score = a_score;
        }

        public String toString(){
                return new StringBuffer().append(getScore()).append("\t:").append(getName()).toString();
        }
}
