/*
 * A Vector of HighScoreEntry objects ordered from highest to lowest score, mirrored in a record
 * store whose records 1 to 5 hold one 7-byte entry each. openStore must run first: it opens or
 * creates the store and, when the store has fewer than five records, seeds both the store and the
 * list with five zero entries. loadAll then fills an empty list from records 1 to 5, insert places
 * a new score while keeping the length, and saveAll writes the list back. closeStore sets the
 * store to null, after which saveAll and loadAll do nothing.
 */
package msame;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * HighScoreList
 *
 */

public class HighScoreList extends Vector{

        private final String recordStoreName = "SGHiscore";
        private RecordStore recordStore;

        public HighScoreList(){
        }


        /*
                Returns -1 if the score should not be inserted into
                the Vector.
        */
        public int findInsertIndex( int newScore ){
                // Returns the first position whose score is below the new one, so ties land after
                // existing entries. For example, with scores 50,30,0,0,0 a new 30 gives 2 and a
                // new 0 gives -1. An empty list also gives -1.
                int match = -1;

                if( size() > 0 ){
                        for( int i=0;i<size();i++){
                                if(((HighScoreEntry)elementAt(i)).getScore() < newScore)
                                        return i;
                        }
                        return match;
                }else{
                        return match;
                }
        }

        public boolean insert( HighScoreEntry entry ){
                boolean _return = true;
                int index = this.findInsertIndex( entry.getScore() );

                if( index > -1 ){
                        insertElementAt(entry,index);
                        removeElementAt(this.size()-1); // drop the last entry to keep the list length
                }
                else
                        _return = false;

                return _return;
        }

        void openStore() throws RecordStoreException{

                recordStore = RecordStore.openRecordStore( recordStoreName , true);
                int nRecords = recordStore.getNumRecords();

                // Record IDs in a new store start at 1, so the five seeded records become 1 to 5
                // for saveAll and loadAll. Because this step also fills the list, loadAll skips
                // loading afterwards.
                if( nRecords < 5 ){

                        // Add some
                        for( int i=0;i<5;i++){
                                HighScoreEntry e = new HighScoreEntry("empty", 0);
                                recordStore.addRecord( e.toBytes(), 0, 7);
                                this.addElement( e );
                        }
                }

        }

        // Overwrite records 1-5 with the current list
        void saveAll() throws RecordStoreException {

                if( recordStore != null ){
                        for( int i=1;i<6;i++){
                                byte[] b = ((HighScoreEntry)(this.elementAt(i-1))).toBytes();
                                recordStore.setRecord( i, b, 0, b.length);
                        }
                }
        }

        void loadAll(){
                byte[] tempData = null;

                if( this.size() == 0 && recordStore != null ){
                        try{
                                for( int i=1;i<6;i++){
                                        tempData = recordStore.getRecord(i);
                                        // Records of any other length are skipped, which leaves
                                        // the list shorter than five.
                                        if( tempData.length == 7 ){
                                                this.addElement(new HighScoreEntry(tempData));
                                        }
                                }
                        }catch(RecordStoreException e){
                        }
                }
        }

        void closeStore() throws RecordStoreException{
                if( recordStore != null ){
                        recordStore.closeRecordStore();
                        recordStore = null;
                }
        }

        void printScores(){
                for( int i=0;i<5;i++){
                        HighScoreEntry he = (HighScoreEntry)(this.elementAt(i));
                        System.out.println("["+i+"]:"+he);
                }
        }

        void resetScores( boolean removeAll ) throws RecordStoreException{
                for( int i=0;i<5;i++){
                        HighScoreEntry he = new HighScoreEntry("empty", 0);
                        // With removeAll set, new records and list entries are appended; otherwise
                        // records 1 to 5 and list slots 0 to 4 are overwritten with zero entries.
                        if( removeAll ){
                                recordStore.addRecord( he.toBytes(), 0, 7);
                                this.addElement(he);
                        }else{
                                recordStore.setRecord( i+1, he.toBytes(), 0, 7);
                                this.setElementAt(he, i);
                        }
                }
        }

}
