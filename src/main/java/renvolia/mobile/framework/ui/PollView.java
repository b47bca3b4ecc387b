/*
 * Shows either a multi-question poll or a single live question inside a layout cell, steps the
 * user through the questions one at a time, and stores or sends the answers. Load picks a query by
 * object type and parses the stored JSON into a poll or a live question. For polls it may expand
 * author questions through reConstructPoll, pulls earlier answers with LoadVotes, and then shows
 * question zero. Button presses reach notifyAction as numeric cookies that move currentQNo, keep
 * votes aligned with poll.Questions by index, and save through local filters or a server call
 * whose reply arrives in Notify. _devPollView is assigned only in Render, so every display call
 * depends on Render having run.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.composite.IDevPollView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTPoll;
import renvolia.mobile.framework.serialization.DAOADTPollQuestion;
import renvolia.mobile.framework.serialization.DAOADTPollResult;
import renvolia.mobile.framework.serialization.DAOADTVote;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Date;
import java.util.Vector;

import org.json.me.JSONObject;

public class PollView extends Composite implements INotify {

	/**
	 * Filter ids passed to FilterRequestLocal.RunFilter: the answer insert, the answer update, the
	 * live answer insert and the session author lookup.
	 */
	static int FID_BEE_MC_INSERTQNRESULT_NEW = 12003910;
	static int FID_BEE_MC_UPDATEQNRESULT = 12003221;
	static int FID_MCLIENT_INSERT_LIVEQNRESULT = 12003663;
	static int FID_BEE_MC_SESSION_AUTHORS = 12003905;
	/**
	 * LoadVotes reads these columns by position in exactly this order, so any added or reordered
	 * column must be mirrored there; the two parameters are the object type and the external id.
	 */
	private static String VOTESSELECT = "Select cid, cIdLocal, cQuestion, cOption, cOptionData, cIsDeleted, cObjectType, cInstanceId, cResponse from QnResult "
            + "where cRelObj = ? And cRelID = ?";
	/**
	 * Used only to learn whether any stored live answer exists for the question; the returned
	 * columns are never read.
	 */
	private static String OPTIONSELECT = "Select cId, cIdLocal, cQuestion, cOptionOrder From LiveQnResult Where cQuestion = ? "
			+ "Order By cOptionOrder Asc";

	// End time of the agenda in milliseconds, including the configured
	// offset in minutes.
	private static String AGENDAENDTIME = "Select (EndTimeTicks + (60*(Select cValue From GlobalConfig Where cGlobalConfigid = 2112)))*1000 From Agenda Where Id = ?";
	/**
	 * Same as the agenda query but keyed by paper cId; for EndTimeTicks 1000 and a configured
	 * value of 15 it yields (1000 + 900) * 1000 = 1900000, which Load parses with Long.parseLong.
	 */
	private static String PAPERENDTIME = "Select (EndTimeTicks + (60*(Select cValue From GlobalConfig Where cGlobalConfigid = 2112)))*1000 From ConfexPaper Where cId = ?";
	protected IDevPollView _devPollView;
	/**
	 * Index into both poll.Questions and votes; Load sets totalQCount to poll.Questions.length
	 * after any author expansion.
	 */
	int currentQNo = 0;
	int totalQCount = 0;
	/**
	 * Stays -1 until Load copies getObjectType into it.
	 */
	int objectType = -1;
	/**
	 * One DAOADTVote per question index; multi-select answers are held in the RecordList of a
	 * wrapper vote at that index.
	 */
	Vector votes = new Vector();
	DAOADTPoll poll = null;
	DAOADTPollQuestion liveQuestion = null;
	Date endDate = null;
	/**
	 * Group value written with every inserted answer; Load sets a fresh id and LoadVotes
	 * overwrites it with the cResponse of the last stored row read.
	 */
	String response = null;
	/**
	 * Set by saveQuestionResponse on any exception and cleared only by submitPollResponse before
	 * its save loop, which checks it afterwards.
	 */
	private boolean saveFailed = false;

	public PollView() {
	}

	public PollView(Layout layout, LayoutCell layoutcell,
                    DAOADTComposite daoadtcomposite) {
		super(layout, layoutcell, daoadtcomposite);
	}

	@Override
	public Composite Clone(Layout layout, LayoutCell layoutCell) {
		// The copy shares the DAOADTComposite but none of the poll, votes or position state.
		PollView pv = new PollView();
		pv._layout = layout;
		pv._layoutCell = layoutCell;
		pv._daoADTComposite = this._daoADTComposite;
		return pv;
	}

	/**
	 * Requires poll to be set, since it walks poll.Questions; it appends to votes in question
	 * order and adds nothing when the query returns no rows.
	 */
	private void LoadVotes() {
		String leadid = ActionRequestLocal.GetCurrentLeadID();
		String extid = leadid;
		// For object type 12000074 answers are keyed by the current lead id, otherwise by this
		// instance id; saveQuestionResponse uses the same rule, so both must agree for stored
		// answers to be found again.
		if (this.objectType != 12000074)
			extid = Integer.toString(this.getInstanceId());

		String[] param = { Integer.toString(this.objectType), extid };
		DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(
				VOTESSELECT, param, _layout.getEventId());

		if (idata.RecordList != null) {
			int size = idata.RecordList.size();
			Vector votemap = new Vector();

			// This method return all votes for a particular object without
			// filtering it on the basis of question.
			// We need to get them onto separate objects. First we scan all
			// returned user response.
			// Store these responses in seperate vector(separate response by
			// question). Now for each question get the responses for that
			// question.In case of normal question, there should be only one
			// answer. If the question is multiple choice multiple options, then
			// there might be multipe answers.
			for (int i = 0; i < size; i++) {
				// index walks the columns in VOTESSELECT order, ending with cResponse as the
				// ninth.
				int index = 0;

				DAOADTVote vote = new DAOADTVote();

				DAOInstanceData idata2 = (DAOInstanceData) idata.RecordList
						.elementAt(i);
				DAOPropertyData propdata = (DAOPropertyData) idata2.DataList
						.elementAt(index++);
				vote.Id = propdata.Value;
				propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
				vote.LocalId = propdata.Value;
				propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
				vote.QuestionId = Integer.parseInt(propdata.Value);
				propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
				vote.OptionId = Integer.parseInt(propdata.Value);
				propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
				vote.Data = propdata.Value;
				propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
				vote.IsDeleted = Integer.parseInt(propdata.Value);
				propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
				vote.ObjectType = Integer.parseInt(propdata.Value);
				propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
				vote.InstanceId = Integer.parseInt(propdata.Value);

				votemap.add(vote);
				// Every row overwrites response, so it ends up holding the last row's value.
				propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
				this.response = propdata.Value;
			}

			// The size check leaves votes empty when nothing is stored, so showQuestion creates
			// blank votes as the user reaches each question.
			for (int i = 0; i < this.poll.Questions.length && size > 0; i++) {
				int questionid = this.poll.Questions[i].Id;

				// Votes are matched on the question's object type and
				// instance id as well, which differ for author questions.
				int qObjectType = this.poll.Questions[i].ObjectType;
				int qInstanceId = this.poll.Questions[i].InstanceId;

				DAOADTVote vote = new DAOADTVote();
				boolean found = false;
				for (int j = 0; j < votemap.size(); j++) {
					DAOADTVote temp = (DAOADTVote) votemap.get(j);
					if (temp.QuestionId == questionid && temp.ObjectType == qObjectType
							&& temp.InstanceId == qInstanceId) {
						// For a single-choice question, or any type 3 question, the first matching
						// row is the whole answer; otherwise, with SelectionType 2, every matching
						// row is gathered, e.g. stored options 4 and 7 become a wrapper whose
						// RecordList holds both.
						if (this.poll.Questions[i].SelectionType != 2
								|| this.poll.Questions[i].Type == 3) {
							this.votes.addElement(temp);
							found = true;
							break;
						}
						if (vote.RecordList == null)
							vote.RecordList = new Vector();

						vote.RecordList.add(temp);
					}
				}

				// Reached for questions with no stored row and for multi-select wrappers; the key
				// fields are filled so the votes index stays aligned with poll.Questions.
				if (!found) {
					vote.QuestionId = questionid;
					vote.ObjectType = qObjectType;
					vote.InstanceId = qInstanceId;
					this.votes.addElement(vote);
				}
			}
		}
	}

	@Override
	public void Load(Cookie cookie, int instId) {
		this.setInstanceId(instId);
		this.objectType = this.getObjectType();

		// The instance id is concatenated into the SQL; by default the poll is read directly by
		// its id.
		String SQL = "SELECT Json FROM Poll" + " WHERE Id = "
				+ Integer.toString(instId);
		String endTimeSQL = "";
		if (this.getObjectType() == 23003) {
			SQL = "SELECT Json FROM Poll"
					+ " WHERE Id = (SELECT Poll FROM Agenda WHERE Id = "
					+ Integer.toString(instId) + ")";
			// Agenda and paper polls are found through their parent row, and their end time comes
			// from that row instead of the poll JSON.
			endTimeSQL = AGENDAENDTIME;
		}
		if (this.getObjectType() == 12000111) {
			SQL = "SELECT Json FROM Poll"
					+ " WHERE Id = (SELECT cPoll FROM ConfexPaper WHERE cId = "
					+ Integer.toString(instId) + ")";
			endTimeSQL = PAPERENDTIME;
		}

		// Object type 10046 reads one question rather than a poll, leaving poll null and
		// endTimeSQL empty.
		if (this.getObjectType() == 10046) {
			SQL = "SELECT cJson FROM Question" + " WHERE cId = "
					+ Integer.toString(instId);
		}

		DAOInstanceData filterResult = StoreMgr.FilterResultStore
				.GetRowsForRawSQL(SQL, null, _layout.getEventId());

		// An empty or null result does nothing, so poll stays null and no question is shown.
		if (filterResult == null || filterResult.RecordList.size() <= 0)
			;
		else {
			if (this.objectType == 10046) {
				try {
					DAOInstanceData instData = (DAOInstanceData) filterResult.RecordList
							.elementAt(0);
					DAOPropertyData jsonProp = (DAOPropertyData) instData.DataList
							.elementAt(0);
					JSONObject jsonObj = new JSONObject(jsonProp.Value);

					this.liveQuestion = new DAOADTPollQuestion();
					this.liveQuestion.fromJSON(jsonObj);
				} catch (Exception ex) {
					RenvoliaException.InnerException(ex);
					setStatus("Failed to load the poll.", 3);
					return;
				}

				// A live question without options is never displayed.
				if (this.liveQuestion.Options.length <= 0)
					return;

				this.showLiveQuestion();
			} else {
				try {
					DAOInstanceData instData = (DAOInstanceData) filterResult.RecordList
							.elementAt(0);
					DAOPropertyData jsonProp = (DAOPropertyData) instData.DataList
							.elementAt(0);
					JSONObject jsonObj = new JSONObject(jsonProp.Value);

					this.poll = new DAOADTPoll();
					this.poll.fromJSON(jsonObj);
					// The default end date comes from the poll's JSON EndTime; agenda and paper
					// polls then replace it with the parent end time plus the configured offset.
					this.endDate = new Date(Long.parseLong(Utilities
							.jsonStringToDateTicks(this.poll.EndTime)));

					if (this.objectType == 23003
							|| this.objectType == 12000111) {
						instData = (DAOInstanceData) StoreMgr.FilterResultStore
								.GetRowsForRawSQL(
										endTimeSQL,
										new String[] { Integer
												.toString(instId) },
										_layout.getEventId()).RecordList
								.elementAt(0);
						DAOPropertyData endTicks = (DAOPropertyData) instData.DataList
								.elementAt(0);
						this.endDate = new Date(Long.parseLong(endTicks.Value));
					}

					// Fresh response id for this load; LoadVotes replaces it when stored answers
					// exist.
					this.response = Utilities.getId(_layout.getEventId());
				} catch (Exception ex) {
					RenvoliaException.InnerException(ex);
					setStatus("Failed to load the poll.", 3);
				}
			}
		}

		// poll is null after a failed parse or a live question, so this block is skipped.
		if (this.poll != null) {
			// Reconstruct the poll when the survey is for all authors.
			if (this.objectType == 23003) {
				this.reConstructPoll(this.poll);
			}
			// VoteType 2 skips stored answers, so every question starts blank.
			if (this.poll.VoteType != 2)
				this.LoadVotes();
			this.totalQCount = this.poll.Questions.length;
			this.currentQNo = 0;
			this.showQuestion(this.currentQNo);
		}
	}

	/**
	 * Method to reconstruct the poll form to accomodate all authors. We create
	 * a question for each author in the session by substituting the
	 * parameter.
	 */
	public void reConstructPoll(DAOADTPoll poll) {
		// Object type stamped on each generated question and later written with its answers.
		int authorObject = 12000134;
		DAOInstanceData idata = null;
		// Authors of the session.
		Vector args = new Vector();
		args.add(Integer.toString(this.getInstanceId()));
		// Authors are fetched only for object type 23003; otherwise idata stays null and the
		// author list is empty.
		if (this.getObjectType() == 23003) {
			try {
				idata = FilterRequestLocal.RunFilter(
						FID_BEE_MC_SESSION_AUTHORS, args, _layout.getEventId());
			} catch (Exception e) {
				// A failed lookup is printed and handled the same as finding no authors.
				e.printStackTrace();
			}
		}
		Vector<Author> authors = new Vector<Author>();
		Author author = null;
		int size;
		if (idata != null && idata.RecordList != null) {
			size = idata.RecordList.size();
			for (int i = 0; i < size; i++) {
				int index = 0;
				DAOInstanceData idata2 = (DAOInstanceData) idata.RecordList.elementAt(i);
				// Each author row holds the name in the first column and the numeric id in the
				// second.
				DAOPropertyData propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
				String name = propdata.Value;
				propdata = (DAOPropertyData) idata2.DataList.elementAt(index++);
                int id = Integer.parseInt(propdata.Value);
                authors.add(new Author(authorObject, id, name));
			}
		}
		Vector<DAOADTPollQuestion> tempQuestions = new Vector<DAOADTPollQuestion>();
		size = poll.Questions.length;
		int order = 1;
		for (int i = 0; i < size; i++) {
			// Case-insensitive match; e.g. three authors and a matching question produce three
			// clones named after each author, with a question that contains the key and no authors
			// producing none.
			if (poll.Questions[i].Text.toLowerCase().contains(ConstantString.Misc.AUTHOR_SURVEY_KEY.toLowerCase())) {
				for (int j = 0; j < authors.size(); j++) {
					author = authors.elementAt(j);
					DAOADTPollQuestion tempQ = poll.Questions[i].clone();
					// The (?i) prefix makes the replacement ignore case for every occurrence.
					tempQ.Text = tempQ.Text.replaceAll("(?i)" + ConstantString.Misc.AUTHOR_SURVEY_KEY,author.name);
					tempQ.Order = order++;
					tempQ.ObjectType = authorObject;
					tempQ.InstanceId = author.instanceId;
					tempQuestions.add(tempQ);
				}
			} else {
				// Questions without the key are reused rather than cloned, so their Order is
				// renumbered in place.
				DAOADTPollQuestion tempQ = poll.Questions[i];
				tempQ.Order = order++;
				tempQuestions.add(tempQ);
			}
		}
		// The expanded array replaces poll.Questions, and Load reads totalQCount from it
		// afterwards.
		DAOADTPollQuestion[] questions = new DAOADTPollQuestion[tempQuestions.size()];
		for (int i = 0; i < tempQuestions.size(); i++) {
			questions[i] = tempQuestions.elementAt(i);
		}
		poll.Questions = questions;
	}

	public void showLiveQuestion() {
		String[] param = { Integer.toString(this.liveQuestion.Id) };
		DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(
				OPTIONSELECT, param, _layout.getEventId());
		boolean hasVote = false;
		// Any stored LiveQnResult row for this question counts as already answered, and then no
		// Submit button is added.
		if (idata.RecordList != null && idata.RecordList.size() > 0)
			hasVote = true;

		this._devPollView.showLiveQuestion(this.liveQuestion, hasVote);

		if (!hasVote) {
			this._devComposite.createActionPanel(this
					.get_container());
			int actionIndex = 0;
			this._devComposite.addActionBottom("Submit", null,
					36,
					actionIndex++, null);
			this._devComposite.redrawActions();
		}
	}

	public void showQuestion(int questionNo) {

		// currentQNo starts at 0 and only moves by one, so a missing vote is always the next index
		// and inserting there keeps votes aligned with the questions.
		if (this.votes.size() < questionNo + 1) {
			DAOADTVote vote = new DAOADTVote();
			vote.QuestionId = new Integer(this.poll.Questions[questionNo].Id);
			vote.ObjectType = new Integer(this.poll.Questions[questionNo].ObjectType);
			vote.InstanceId = new Integer(this.poll.Questions[questionNo].InstanceId);
			this.votes.insertElementAt(vote, questionNo);
		}

		DAOADTPollQuestion question = this.poll.Questions[questionNo];
		DAOADTVote vote = (DAOADTVote) this.votes.elementAt(questionNo);

		this._devPollView.showQuestion(question, vote, this.totalQCount);
		this._devComposite.createActionPanel(this.get_container());
		int actionIndex = 0;

		// The last question gets Submit instead of Next; poll Type 6 labels Next as Save/Continue.
		if (this.IsNextAvailable()) {
			this._devComposite
					.addActionBottom(
							((this.poll.Type == 6) ? "Save/Continue"
									: "Next"), null,
							8, actionIndex++,
							null);
		} else {

			// The option to submit should be available only
			// if the survey is not expired.
			if (Application.getTheApp().GetDeviceFactory().GetUtil()
					.CompareDates(this.endDate, new Date()) == 1) {
				this._devComposite.addActionBottom(
						"Submit",
						null,
						36,
						actionIndex++, null);
			}
		}

		// Previous takes the next free action index, after Next or Submit.
		if (this.IsPreviousAvailable())
			this._devComposite.addActionBottom("Previous", null,
					7,
					actionIndex++, null);

		this._devComposite.redrawActions();
	}

	@Override
	public void notifyAction(String cookie) {
		// The cookie is the action id given to addActionBottom: 8 next, 7 previous, 36 submit, -1
		// show results.
		int actionid = Integer.parseInt(cookie);
		// An invalid answer keeps the user on the same question, with validateVote having already
		// set the message; a valid one is saved right away when Type is 6 or the poll has not
		// ended.
		if (actionid == 8) {
			DAOADTVote vote = this._devPollView.getVote();
			if (this.validateVote(vote)) {
				this.votes.setElementAt(vote, this.currentQNo);
				if (this.poll.Type == 6 || Application
						.getTheApp().GetDeviceFactory()
						.GetUtil()
						.CompareDates(this.endDate, new Date()) == 1) {
					this.saveQuestionResponse(vote);
				}
				if (this.IsNextAvailable()) {
					this.currentQNo++;
					this._devPollView.clearField();
					this.showQuestion(this.currentQNo);
				}
			}
		}
		// Going back stores the current answer without validating or saving it.
		if (actionid == 7) {
			DAOADTVote vote = this._devPollView.getVote();
			this.votes.setElementAt(vote, this.currentQNo);
			if (this.IsPreviousAvailable()) {
				this.currentQNo--;
				this._devPollView.clearField();
				this.showQuestion(this.currentQNo);
			}
		}

		// For polls the current answer is stored before validation, so it is kept even when
		// submission is refused.
		if (actionid == 36) {
			if (this.objectType == 10046)
				this.submitLivePoll();
			else {
				DAOADTVote vote = this._devPollView.getVote();
				this.votes.setElementAt(vote, this.currentQNo);
				if (this.validateVote(vote)) {
					this.votes.setElementAt(vote, this.currentQNo);
					this.submitPollResponse();
				}
			}
		}

		// Needs poll to be set, since it shows results for poll.Id.
		if (actionid == -1) {
			this._devPollView.clearField();
			this._devPollView.showPollResult(this.poll.Id);
		}
	}

	/**
	 * Writes one LiveQnResult row per selected option, all sharing one local id, e.g. options 5
	 * and 9 give two runs with args [id1, L, q, 5] and [id2, L, q, 9]; an exception stops the
	 * remaining inserts.
	 */
	public void saveLivePollResponses(Integer[] liveVotes) {
		try {
			String localid = Utilities.getId(_layout.getEventId());
			String questionid = Integer.toString(this.liveQuestion.Id);
			for (int i = 0; i < liveVotes.length; i++) {
				String id = Integer.toString(Utilities.getNumericId(_layout.getEventId()));
				Vector args = new Vector();
				args.addElement(id);
				args.addElement(localid);
				args.addElement(questionid);
				args.addElement(Integer.toString(liveVotes[i]));

				FilterRequestLocal.RunFilter(
						FID_MCLIENT_INSERT_LIVEQNRESULT, args, _layout.getEventId());

			}
		} catch (Exception ex) {
			Trace.WriteInfo("PollView.saveLivePollResponses", ex.getMessage());
			this.setStatus("Save failed. Error - " + ex.toString(), 3);
		}
	}

	public void saveQuestionResponse(DAOADTVote vote) {
		// A wrapper vote is never written itself; each inner vote inherits the wrapper's object
		// type and instance id and is saved on its own.
		if (vote.RecordList != null) {
			for (int j = 0; j < vote.RecordList.size(); j++) {
				DAOADTVote innerVote = (DAOADTVote) vote.RecordList.elementAt(j);

				innerVote.ObjectType = vote.ObjectType;
				innerVote.InstanceId = vote.InstanceId;

				this.saveQuestionResponse(innerVote);
			}
			return;
		}
		boolean isinsert = false;
		try {
			String leadid = ActionRequestLocal.GetCurrentLeadID();
			String extid = leadid;
			if (this.objectType != 12000074)
				extid = Integer.toString(this.getInstanceId());

			String questionnaire = Integer.toString(this.poll.QnrId);
			// A null Id means the answer was never stored, so new ids are put on the vote itself
			// and later saves of it become updates.
			if (vote.Id == null) {
				vote.Id = Integer.toString(Utilities.getNumericId(_layout.getEventId()));
				vote.LocalId = Utilities.getId(_layout.getEventId());
				isinsert = true;
			}

			String id = vote.Id;
			String localid = vote.LocalId;
			String questionid = Integer.toString(vote.QuestionId);
			String optionid = Integer.toString(vote.OptionId);
			String optiondata = vote.Data;
			// A missing free-text value is stored as an empty string.
			if (optiondata == null)
				optiondata = "";
			String isDeleted = Integer.toString(vote.IsDeleted);

			String qObjectType = Integer.toString(vote.ObjectType);
			String qInstanceId = Integer.toString(vote.InstanceId);

			Vector args = new Vector();
			// Twelve arguments in the order the insert filter expects: ids, questionnaire,
			// question, option, data, the loading object and its external id, response, deleted
			// flag, then the question's own object type and instance.
			if (isinsert) {
				args.addElement(id);
				args.addElement(localid);
				args.addElement(questionnaire);
				args.addElement(questionid);
				args.addElement(optionid);
				args.addElement(optiondata);
				// Object should be the one passed to load the question.
				args.addElement(Integer.toString(this.objectType));
				args.addElement(extid);
				args.addElement(this.response);
				args.addElement(isDeleted);
				// Object type and instance id of the question.
				args.addElement(qObjectType);
				args.addElement(qInstanceId);
				FilterRequestLocal.RunFilter(
						FID_BEE_MC_INSERTQNRESULT_NEW, args, _layout.getEventId());
			} else {
				// The update is keyed by local id and changes only the option, the data and the
				// deleted flag.
				args.addElement(localid);
				args.addElement(optionid);
				args.addElement(optiondata);
				args.addElement(isDeleted);
				FilterRequestLocal.RunFilter(FID_BEE_MC_UPDATEQNRESULT, args,  _layout.getEventId());
			}
		} catch (Exception ex) {
			if (isinsert) { // the row was not written: insert it again on the next save
				vote.Id = null;
				vote.LocalId = null;
			}
			// Lets submitPollResponse stop before reporting success; it is never cleared here.
			this.saveFailed = true;
			Trace.WriteInfo("PollView.submitPollResponse", ex.getMessage());
			this.setStatus("Save failed. Error - " + ex.toString(), 3);
		}
	}

	/**
	 * An empty selection only warns; otherwise the server call carries the selection in its
	 * cookie, and local rows are written in Notify after success.
	 */
	public void submitLivePoll() {
		Integer[] liveVotes = this._devPollView.getLiveVotes();

		if (liveVotes.length <= 0)
			this.setStatus("Please select a response before you proceed.", 2);
		else {
			try {
				String userid = Integer.toString(Application.getUserId(_layout.getEventId()));
				CommMgr.execute(true, new Cookie("CU_SUBMIT_LIVE_FEEDBACK",
								null, liveVotes, _layout.getEventId()),
						"CU_SUBMIT_LIVE_FEEDBACK", this, new Object[] {
								Integer.toString(this.liveQuestion.Id),
								liveVotes, userid });
			} catch (Exception ex) {
				RenvoliaException.InnerException(ex);
				this.setStatus("Save failed. Error - " + ex.toString(), 3);
			}
		}
	}

	public void submitPollResponse() {

		// Snapshot of the answers used only by the server call below.
		DAOADTVote[] voteObjects = new DAOADTVote[this.votes.size()];
		for (int i = 0; i < this.votes.size(); i++)
			voteObjects[i] = (DAOADTVote) this.votes.elementAt(i);
		// Saves locally when either connection check fails or the poll is Type 6; otherwise the
		// answers go to the server.
		if (!Application.WorkConnected() || !Application.getTheApp().isConnected().isConnected()
				|| this.poll.Type == 6) {

			String dateTicks = Utilities.jsonStringToDateTicks(this.poll.EndTime);

			Application.getTheApp().GetDeviceFactory()
					.GetUtil()
					.getDateTimeString("yyyy-MM-dd HH:mm:ss",
							new Date(Long.parseLong(dateTicks)));
			int i = 0;

				// Every vote is saved; any failure has already set an error status, so the method
				// returns without a success message.
				try {
					this.saveFailed = false;
					for (; i < this.votes.size(); i++) {
						DAOADTVote vote = (DAOADTVote) this.votes.elementAt(i);
						this.saveQuestionResponse(vote);
					}
					if (this.saveFailed)
						return;
					String msg;
					if (this.poll.Type == 6)
						msg = "Saved";
					else
						msg = "Thank you for your feedback.";
					this.setStatus(msg, 1);
					
				    //Initiate the sync in case there is network available.
                    if (Application.getTheApp().isConnected().isConnected() ) {
                    Application.getTheVM().DoForwardSync(this._layout.getEventId() ); }

					// Object type 23009 with ResultType 2 shows results when online; every other
					// case clears the dirty flag and reports action 36 with this cell's ordinal to
					// the layout.
					if (this.objectType == 23009
							&& this.poll.ResultType == 2
							&& Application.getTheApp().isConnected().isConnected()) {
						this._devPollView.clearField();
						this._devPollView.showPollResult(this.poll.Id);
					} else {
						this.setDirty(false);
						this._layout
								.Notify(
										36,
										this._layoutCell._daoLSCell.Ordinal,
										null, "", "", "");
					}
				} catch (Exception ex) {
					Trace.WriteInfo("PollView.submitPollResponse", ex.getMessage());
					this.setStatus("Save failed. Error - " + ex.toString(), 3);
				}


		} else {
			try {
				// The vote array includes multi-select wrappers with their RecordList entries; the
				// user id is passed boxed.
				CommMgr.execute(true, new Cookie("CU_SUBMIT_FEEDBACK", _layout.getEventId()),
					"CU_SUBMIT_FEEDBACK", this,
					new Object[] { Integer.toString(this.getObjectType()),
							Integer.toString(this.getInstanceId()),
							Integer.toString(this.poll.QnrId), voteObjects,
							Integer.valueOf(Application.getUserId(_layout.getEventId())) });
			} catch (Exception ex) {
				RenvoliaException.InnerException(ex);
				this.setStatus("Save failed. Error - " + ex.toString(), 3);
			}
		}
	}

	@Override
	public void Notify(ExecutionContext ctx, Response resp) {
		// Replies are dispatched on the method name set in the Cookie when the call was made.
		Cookie cookieObj = (Cookie) ctx.getCookie();
		if (cookieObj.getMethod().equals("CU_SUBMIT_FEEDBACK")) {

			ErrorObject err = resp.getError();
			if (err.getErrorCode() == 0) {
				DAOADTPollResult result = null;

				if (resp.getRetObject() != null)
					result = (DAOADTPollResult) resp.getRetObject();
                // The response ar back from server.
				if (result != null) {
					this.setStatus(result.Message, 1);
					// A nonzero result code leaves the poll on screen, with the server message
					// shown.
					if (result.ErrorCode != 0)
						return;

					this._devPollView.clearField();
					this._devPollView.showPollResult(this.poll.Id);
				} else {
					this.setStatus("Thank you for your feedback.", 1);
					this.setDirty(false);
					this._layout
							.Notify(
									36,
									this._layoutCell._daoLSCell.Ordinal, null,
									"", "", "");
				}
			} else
				this.setStatus(err.getErrorMsg(), 3);
		}
		if (cookieObj.getMethod().equals("CU_SUBMIT_LIVE_FEEDBACK")) {
			ErrorObject err = resp.getError();
			if (err.getErrorCode() == 0) {
				DAOADTPollResult result = null;

				if (resp.getRetObject() != null)
					result = (DAOADTPollResult) resp.getRetObject();

				// With no result nothing is stored locally, and the user is asked to retry.
				if (result == null) {
					this.setStatus(
							"Your feedback couldn't be submitted now. Please try again later.",
							1);
				} else {
					this.setStatus(result.Message, 1);
					if (result.ErrorCode != 0) {
						// Code -100 navigates back, yet the live question is still cleared and
						// redrawn afterwards.
						if (result.ErrorCode == -100)
							Application.getTheLM().goBack(true);
						this._devPollView.clearField();
						this.showLiveQuestion();
					} else {
						// Local LiveQnResult rows are written only after the server has accepted
						// the answer.
						this.saveLivePollResponses((Integer[]) cookieObj
								.getContext2());

						Application.getTheLM().goBack(true);
					}
				}
			} else
				this.setStatus(err.getErrorMsg(), 3);
		}
	}

	/**
	 * Validates the answer for currentQNo in two stages: comment length first, then whether an
	 * option was chosen; for SelectionType 2 questions other than type 3 it expects RecordList to
	 * be set.
	 */
	public boolean validateVote(DAOADTVote vote) {
		// Validate whether the user has responded for current questions.
		boolean valid = true;
		String errMessage = null;

		DAOADTPollQuestion question = this.poll.Questions[this.currentQNo];

		// Only on comments or multi line, character validation is needed.
		if (2 == question.Type || 3 == question.Type) {
			// For multi-select type 2 questions only free-text rows, those with OptionId -1, are
			// length-checked.
			if (2 == question.Type && question.SelectionType == 2) {
				for (int i = 0; i < vote.RecordList.size(); i++) {
					DAOADTVote vote1 = (DAOADTVote) vote.RecordList.elementAt(i);
					if (vote1.OptionId == -1 && vote1.Data != null && (vote1.Data.length()) > 500) {
						valid = false;
						errMessage = "Comment should not exceed 500 character";
					}
				}
			} else {
				if (vote.Data != null
						&& (vote.Data.length()) > 500) {
					valid = false;
					errMessage = "Comment should not exceed 500 character";
				}
			}
		}

		// Its not validation for comments.

		if (3 != question.Type) {
			// Multi-select needs at least one non-deleted row with a real option; single-select
			// needs OptionId above 0, so 0 or -1 is refused.
			if (question.SelectionType == 2) {
				valid = false;
				errMessage = "Please select a response before you proceed.";
				for (int i = 0; i < vote.RecordList.size(); i++) {
					DAOADTVote temp = (DAOADTVote) vote.RecordList.elementAt(i);
					if (temp.OptionId != -1 && temp.IsDeleted == 0) {
						valid = true;
						errMessage = null;
					}
				}
			} else {
				if (vote.OptionId <= 0) {
					valid = false;
					errMessage = "Please select a response before you proceed.";
				}

			}
		}

		if (errMessage != null && errMessage.length() > 0)
			setStatus(errMessage, 2);

		return valid;
	}

	public boolean IsNextAvailable() {
		// E.g. with 3 questions, currentQNo 1 gives 3 > 2, true, and currentQNo 2 gives false.
		return this.totalQCount > (this.currentQNo + 1);
	}

	public boolean IsPreviousAvailable() {
		return this.currentQNo != 0;
	}

	@Override
	public void Load2(Cookie cookie, String id) {
	}

	@Override
	public void Render(Vector loadContext) {
		super.Render(loadContext);
		// The only place _devPollView is assigned, from the dev composite created by super.Render.
		this._devPollView = ((IDevPollView) this.getDevComposite());
	}

	@Override
	public void New() {
	}

	@Override
	public void Reset() {
	}

	@Override
	public String getValue(String prop) {
		return null;
	}

	@Override
	public void setValue(String prop, String data) {
	}
}
