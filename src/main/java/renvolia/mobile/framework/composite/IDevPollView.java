/*
 * A composite view for polls. It shows a question with the current vote and poll count, shows
 * results or live questions, clears its input, and returns the user's vote and the live votes.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.serialization.DAOADTPollQuestion;
import renvolia.mobile.framework.serialization.DAOADTVote;

public interface IDevPollView extends IDevComposite   
{
        public DAOADTVote getVote();        
        
        public void showQuestion(DAOADTPollQuestion question, DAOADTVote vote, int pollCount);                
        
        public void showPollResult(int pollId);
        public void showLiveQuestion(DAOADTPollQuestion question, boolean liveMode);
        
        public void clearField();
        
        public Integer[] getLiveVotes();
}
