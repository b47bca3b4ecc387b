/*
 * Builds a poll screen inside the composite's panel in one of three forms: a standard question
 * form (a label, then checkboxes, a radio group or a dropdown, plus an optional comment box), a
 * live-poll grid of nine numbered colored buttons, or a web page of results. showQuestion draws
 * the form and seeds the selection state from the vote it is given. The listeners keep
 * selectedOption and selectedOptions current as the user interacts, and getVote writes that state
 * back into the same vote object. For the live poll, initGradientColors must fill colors before
 * the grid adapter reads them by position, and onClick toggles button tags that getLiveVotes later
 * reads.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.composite.IDevPollView;
import renvolia.mobile.framework.serialization.DAOADTPollQuestion;
import renvolia.mobile.framework.serialization.DAOADTVote;
import renvolia.mobile.framework.ui.IDevContainer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Vector;

public class  ADDPollView extends ADDComposite implements IDevPollView, OnClickListener {
	
    /**
     * Record passed to showQuestion; getVote updates it in place and returns it, so for question
     * types 1 to 3 it must be non-null.
     */
    DAOADTVote vote = null;
    DAOADTPollQuestion question = null;

    TextView lblQNo = null;
    TextView lblQuestion = null;
    
    @SuppressWarnings("rawtypes")
	NoDefaultSpinner spinnerField = null;
    RadioGroup radioGroup = null;
    
    EditText fldComment= null;
    
    /**
     * Index into Question.Options chosen in a radio group or dropdown; -1 means nothing is chosen,
     * and getVote then leaves OptionId unchanged.
     */
    int selectedOption = -1;
    /**
     * One 0/1 flag per option for checkbox questions, with the same length and order as
     * Question.Options; checkbox tags index into it.
     */
    int[] selectedOptions = null;

	/**
	 * Starts false; checkbox and dropdown questions preselect their first option only when it is
	 * true.
	 */
	boolean defaultSelect = false;
	/**
	 * Gradient palette indexed by grid position, so the adapter's nine cells read entries 0 to 8.
	 */
	ArrayList<GradientColor> colors = new ArrayList<GradientColor>();
	/**
	 * One slot per live-poll button, holding 1 while the button is selected and 0 otherwise.
	 */
	Integer[] liveVotes = null;
	GridView gridView = null;
	
	int questionH = 0;
	int btnH = 0;

    public ADDPollView(IDevContainer zContainer)
    {
        super(zContainer, 16);

    }
	
	@SuppressWarnings("unused")
	public void showLiveQuestion(DAOADTPollQuestion Question, boolean hasVoted) 
	{
		// Nine zeros, matching the adapter's fixed count of nine cells and the button ids 0 to 8
		// that onClick uses as indexes.
		liveVotes = new Integer[]{0,0,0,0,0,0,0,0,0};
        question=Question;// set question object
        String qTitle = "You have already responded to this question. Thank you for your vote!";
        // A user who has already voted sees only the thank-you text, and no grid is built in this
        // call.
        if(hasVoted)
        {
        	lblQuestion=new TextView(_activity);
            lblQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16); 
            lblQuestion.setTextColor(ADDConstants.COLOR.POLLQUESTION_COLOR);
            lblQuestion.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD),Typeface.BOLD);
            lblQuestion.setText(qTitle);
            lblQuestion.setPadding(5,100,5,0);
            lblQuestion.setGravity(Gravity.CENTER);
            _panel.add(lblQuestion);
        }
        else
        {
        	// Must run before the adapter's getView calls colors.get(position). Each call appends
        	// ten more entries, but positions 0 to 8 still map to the first ones.
        	initGradientColors();
            qTitle=Question.Text;
            // When DisplayText is 1 the title shows only the question's order, for example
            // "Question 3", instead of its text.
            if(Question.DisplayText==1)
            	qTitle="Question "+Integer.toString(Question.Order);
            // The initializer block enables a vertical scrollbar and a scrolling movement method,
            // so text beyond the four-line limit set below can still be read. The empty
            // styled-attribute array is passed to initializeScrollbars and recycled afterwards.
            lblQuestion=new TextView(_activity) {
            	{
            		setVerticalScrollBarEnabled(true);
            		setMovementMethod(ScrollingMovementMethod.getInstance());
            	    setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
            	    TypedArray a=getContext().getTheme().obtainStyledAttributes(new int[0]);
            	    initializeScrollbars(a);
            	    a.recycle();
            	}
            };
            lblQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16); 
            lblQuestion.setTextColor(ADDConstants.COLOR.POLLQUESTION_COLOR);
            lblQuestion.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD),Typeface.BOLD);
            lblQuestion.setText(qTitle);
            lblQuestion.setGravity(Gravity.CENTER);
            lblQuestion.setPadding(5, 0, 5, 0);
            lblQuestion.setMaxLines(4);
            _panel.add(lblQuestion);
            
            // The button width comes from the composite's ButtonWidth setting, default 120,
            // converted through getPxlFromDpi. The font size comes from FontSize, default 18.
            int btnWidth=((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(_composite.getCDValue("ButtonWidth", 120));
    		int btnFontSize=_composite.getCDValue("FontSize", 18);
            Button btnSubmit=new Button(_activity);
    		
    		btnSubmit.setText("Submit");
    		btnSubmit.setOnClickListener(_bch);
    		btnSubmit.setWidth(btnWidth);
    		btnSubmit.setTextSize(btnFontSize);
    		// The MULTIPLY filter tints the platform's default button background rather than
    		// replacing it.
    		btnSubmit.getBackground().setColorFilter(0xFF0C4F99,PorterDuff.Mode.MULTIPLY);
    		btnSubmit.setTextColor(Color.WHITE);
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,0);
    		btnSubmit.setLayoutParams(lp);
            
            // The button is measured against the screen width with an unbounded height, which
            // yields its height before any layout pass.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            _activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int  widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(displaymetrics.widthPixels, View.MeasureSpec.AT_MOST);
            int  heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            btnSubmit.measure(widthMeasureSpec, heightMeasureSpec);
			// This local height is passed to the adapter as hOffset, which subtracts it from the
			// screen height when sizing the grid cells.
			int btnH = btnSubmit.getMeasuredHeight();
            
            
            LayoutInflater inflater = (LayoutInflater)_activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE); 
            // The adapter receives this view as its click handler, so every grid button's click
            // reaches onClick below.
            gridView = (GridView) inflater.inflate(ADDConstants.CustomR.layout.livePollLayout(), null);
            GridViewAdapter adp=new GridViewAdapter(_activity,this, btnH);
            gridView.setAdapter(adp);
    	    _panel.add(gridView);
        }
	}
	
	@SuppressWarnings("unused")
	public void showQuestion(DAOADTPollQuestion Question,DAOADTVote votes,int totalQCount)
	{
	    // The selection state is reset because showQuestion only adds views; callers clear the
	    // panel with clearField between questions.
	    vote=votes;
	    question=Question;// set question object
	    selectedOption=-1;
	    //question count
	    if(totalQCount>1)
	    {
		    // The counter appears only when there are several questions, for example Order 2 of 3
		    // gives "[Question 2 of 3]".
		    lblQNo=new TextView(_activity);
		    lblQNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14); 
		    lblQNo.setTextColor(Color.GRAY);
		    lblQNo.setText("[Question "+ Integer.toString(Question.Order)  +" of "+totalQCount+"]");
		    _panel.add(lblQNo);
	    }

	
	    lblQuestion=new TextView(_activity);
	    lblQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16); 
        lblQuestion.setTextColor(ADDConstants.COLOR.POLLQUESTION_COLOR);
        lblQuestion.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD),Typeface.BOLD);
	    lblQuestion.setText(Question.Text);
	    _panel.add(lblQuestion);
	
    //question types with options
    if(Question.Type==1 || Question.Type==2)
    {
        //multiple selection
        if(Question.SelectionType==2)
        {
            // SelectionType 2 always renders checkboxes, whatever DisplayStyle says.
            selectedOptions=new int[Question.Options.length];
            for (int i = 0; i < Question.Options.length; i++) 
            {
                boolean isSelected=false;
                DAOADTVote selection = null;
                
                if(vote!=null )
                {
                    if(vote.RecordList!=null && vote.RecordList.size()>0 )
                    {
                        // An option counts as already chosen when any non-deleted record in
                        // RecordList carries its OptionId. The loop does not break, so selection
                        // ends up as the last record examined.
                        for(int j=0;j<vote.RecordList.size();j++)
                        {
                            selection=(DAOADTVote) vote.RecordList.elementAt(j);
                            if(selection.OptionId == Question.Options[i].Id && selection.IsDeleted==0)
                            {
                            	isSelected = true;
                            }
                        }
                    }
                }
                //to make first option selected by default
                if (selection == null || (selection.Id == null && selection.LocalId == null))
                {
                	if (defaultSelect == true)
                	{
                		if(i == 0 && Question.Options.length > 1)
                		{
                			isSelected = true;
                		}
                	}
                }
                CheckBox checkBox = new CheckBox(_activity);
                checkBox.setText(Question.Options[i].Text); 
                // The tag stores the option index so the checkbox listener can find its slot in
                // selectedOptions.
                checkBox.setTag(i);
                // The listener is attached before setChecked, so checking a box here also fires
                // it. The explicit assignments below still set the 0 entries that the listener
                // would not touch.
                checkBox.setOnCheckedChangeListener(new checkBoxCheckedListener());
                
                //for setting the selection on defaulted option
                if(isSelected)
                {
                    checkBox.setChecked(true);
                    selectedOptions[i]=1;
                }
                else
                    selectedOptions[i]=0;
                
                _panel.add(checkBox);
            }
        }
        //radio buttons
        else if(Question.DisplayStyle==1)
        {
        	radioGroup = new RadioGroup(_activity);
            for (int i = 0; i < Question.Options.length; i++) 
            {
                boolean isSelected=false;
                if(vote!=null)
                {
                    // Single-selection votes keep the chosen option directly in vote.OptionId, not
                    // in RecordList.
                    if(vote.OptionId== Question.Options[i].Id)
                        isSelected=true;
                }
                //to make first option selected by default
                if (vote == null || (vote.Id == null && vote.LocalId == null))
                {
                    if(i == 0 && Question.Options.length > 1){
                	
                    	boolean defaultToFirstOption =false;
                		defaultToFirstOption = _composite.getCDValue("DFO", defaultToFirstOption);
                		if(defaultToFirstOption){
                			isSelected = true;
                			// The group listener is attached only after this loop, so check()
                			// calls inside the loop do not update selectedOption; the default path
                			// therefore sets it directly.
                			selectedOption = 0;
                		}
                    }
                }
                
                RadioButton radioBtnOption = new RadioButton(_activity);
                radioBtnOption.setText(Question.Options[i].Text); 
                radioBtnOption.setTag(i);
                radioGroup.addView(radioBtnOption);
                //for setting the selection on defaulted option
                if(isSelected)
                {
                    radioGroup.check(radioBtnOption.getId());
                }
            }
            // From here on, each user change to the checked button updates selectedOption through
            // the tag of the checked button.
            radioGroup.setOnCheckedChangeListener(new radioCheckedChangeListener());
            
            _panel.add(radioGroup);
        }
        //drop down
        else if(Question.DisplayStyle==2)
        {
            EnumOption [] options = new EnumOption[Question.Options.length];
            
            int selectedIndex=-1;
            
            for (int i = 0; i < Question.Options.length; i++) 
            {
                if(vote!=null)
                {
                    // The dropdown position to preselect is the index of the option whose Id
                    // matches the saved OptionId.
                    if(vote.OptionId== Question.Options[i].Id)
                        selectedIndex=i;
                }
                
                //to make first option selected by default
                if (vote == null || (vote.Id == null && vote.LocalId == null))
                    {
                    // When nothing is saved and defaultSelect is true, index 0 is used for both
                    // the visible selection and selectedOption.
                    if (defaultSelect == true)
                    {
                        if(Question.Options.length > 1)
                        {
                        	selectedIndex = 0;
                            selectedOption = 0;
                            
                        }
                    }
                }

                // Options are added in the same order as Question.Options, so a spinner position
                // equals an option index.
                options[i] = new EnumOption(Question.Options[i].Id,Question.Options[i].Text);
            }
            

            
            // Unlike a plain Spinner, this one starts with no item selected and shows its prompt
            // until setSelection is called.
            spinnerField = new NoDefaultSpinner(_activity);                   
            ArrayAdapter<EnumOption> adapter = new ArrayAdapter<EnumOption>(_activity, android.R.layout.simple_spinner_item ,options);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerField.setAdapter(adapter);
            // The listener is attached before setSelection, so a preselected index can also reach
            // selectedOption through onItemSelected.
            spinnerField.setOnItemSelectedListener(new spinnerSelectionListener());
            if(selectedIndex>-1)
                spinnerField.setSelection(selectedIndex);
            _panel.add(spinnerField);
        }
            
        

    }
    //question types with a comment
    if(Question.Type==3 || Question.Type==2)
    {
        // Types 3 and 2 get a comment box, so type 2 shows both options and a comment.
        TextView lblText = new TextView(_activity);
        lblText.setText("Comment");
        _panel.add(lblText);
        fldComment = new EditText(_activity);
        fldComment.setMinLines(3);
        // The filter caps comments at 500 characters.
        fldComment.setFilters( new InputFilter[] {
            new InputFilter.LengthFilter(500)
        });
        //to get the vote record for comment txt if multiple choice
        if(Question.SelectionType==2 && Question.Type==2)
        {
            if(vote!=null)
            {
                if(vote.RecordList!=null && vote.RecordList.size()>0 )
                {
                    for(int i=0;i<vote.RecordList.size();i++)
                    {
                        DAOADTVote selection=(DAOADTVote) vote.RecordList.elementAt(i);
                        if(selection.OptionId == -1 && selection.Data!=null)
                        {
                            fldComment.setText(selection.Data);
                        }
                    }
                }
            }
        }
        else if(vote!=null && vote.Data!=null)
        {
            fldComment.setText(vote.Data);
        }
        _panel.add(fldComment);
    }
	}
  
	/**
	 * Copies the current UI state into the vote from showQuestion and returns it. It relies on
	 * fldComment and selectedOptions having been created by showQuestion for the same question.
	 */
	public DAOADTVote  getVote()
	{
	//multiple choice 
	if(question.Type==1 || question.Type==2)
	{
	    if(question.SelectionType==2)
	    {
	        // Every option gets exactly one record, found by OptionId or newly created. Unchecked
	        // options stay in the list with IsDeleted 1, so removals are recorded. For example,
	        // with option ids 10 and 20, an existing record for 10, and only 20 checked, record 10
	        // becomes IsDeleted 1 and a new record for 20 with IsDeleted 0 is appended.
	        for(int i=0;i<question.Options.length;i++)
	        {
	            int optionId=question.Options[i].Id;
	            
	            DAOADTVote vote=null;
	            // The null check sits in the loop condition, so a missing RecordList simply means
	            // no match.
	            for(int j=0;this.vote.RecordList!=null && j<this.vote.RecordList.size();j++)
	            {
	                DAOADTVote temp=(DAOADTVote) this.vote.RecordList.elementAt(j);
	                if(temp.OptionId == optionId)
	                {
	                    vote=temp;
	                    break;
	                }
	            }
	            if(vote==null)
	            {
	                vote=new DAOADTVote();
	                vote.QuestionId=question.Id;
	                vote.OptionId=optionId;
	            }
	            
	            if(selectedOptions[i]==1)
	            	vote.IsDeleted=0;
	            else
	            	vote.IsDeleted=1;
	            
	            if(this.vote.RecordList==null)
	            {
	                this.vote.RecordList=new Vector<DAOADTVote>();
	            }
	            // Records that were found in the list are already members, so the check keeps them
	            // from being added a second time.
	            if(!this.vote.RecordList.contains(vote))
	            	this.vote.RecordList.add(vote);
	            
	        }
	    }
	    else
	    {
	    	int selectedIndex = -1;
	    	// Radio and dropdown both report through selectedOption, so both branches read the
	    	// same field.
	    	if (question.DisplayStyle == 1)
	    	{
	    		selectedIndex = selectedOption;
	    	}
	    	if (question.DisplayStyle == 2)
	    	{
	    		selectedIndex = selectedOption;
	    	}
	        // With no choice made (-1), the existing OptionId is kept as it is.
	        if(selectedIndex>-1)
	            this.vote.OptionId=question.Options[selectedIndex].Id;
	    }
	}
	//Comment
	if(question.Type==3 || question.Type==2)
	{
	    String data=fldComment.getText().toString();
	    
	    // The comment record is looked up by the same OptionId -1 marker that showQuestion used to
	    // prefill the box.
	    if(question.SelectionType==2 && question.Type==2)
	    {
	        DAOADTVote vote=null;
	        for(int j=0;this.vote.RecordList!=null && j<this.vote.RecordList.size();j++)
	        {    
	            DAOADTVote temp=(DAOADTVote) this.vote.RecordList.elementAt(j);
	            if(temp.OptionId == -1)
	            {
	                vote=temp;
	                break;
	            }
	        }
	        if(vote==null)
	        {
	            vote=new DAOADTVote();
	            vote.QuestionId=question.Id;
	            vote.OptionId=-1;
	        }
	        vote.Data=data;
	        // For type 2 the option loop above runs first and creates RecordList, so the list
	        // exists by this point.
	        if(!this.vote.RecordList.contains(vote))
	        	this.vote.RecordList.add(vote);
	    }
	    else
	        this.vote.Data=data;
	}
	    return this.vote;
	}
	
	public void showPollResult(int pollId)
	{
	    // The title string contains a placeholder token that the event's layout resolves through
	    // GetCompositeString.
	    _container.setTitle(Application.getTheEL(_composite.GetLayout().getEventId()).GetCompositeString("<STRID_OBJ_POLLS_NAME> Results"));
        WebView webView = new WebView(_activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,0);
        webView.setLayoutParams(lp);

        // The poll id is appended as the pollid query parameter of the results page.
        String url =  ConstantString.STR_URL + "/PollResult.aspx?pollid=" + pollId;		

        _panel.add(webView);
        
        //enabling javascript, disabling the app cache and caching
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled and caching is turned off, so the results are fetched fresh on
        // every load.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(url);
	}

	public void clearField(){
		// Removes every view the show methods added, because those methods only append to the
		// panel.
		_panel.removeAll();
	}
	
	public boolean isDirty() {
		return false;
	}

	public void setDirty(boolean isDirty) {
		
	}

	public String getValue(String zProp) {
		return null;
	}

	public void setValue(String zProp, String zValue) {
	
	}

	public boolean validateFields() {
		return false;
	}
	
	/**
	 * Returns the 1-based numbers of the selected grid buttons, read from each button's tag (1
	 * means selected) and its id, which equals its grid position. For example, with buttons at
	 * positions 1 and 4 selected, it returns [2, 5]. It returns an empty array when there is no
	 * grid.
	 */
	public Integer[] getLiveVotes()
	{
		ArrayList<Integer> votes = new ArrayList<Integer>();
		if (gridView != null)
		{
			View viewParent;
			RelativeLayout gridCell;
			View imgBtn;
			int size = gridView.getChildCount();
			for (int i = 0; i < size; ++i)
			{
				viewParent = gridView.getChildAt(i);
				// Each cell's root view is a RelativeLayout that holds the ImageButton next to its
				// label.
				if(viewParent instanceof RelativeLayout)
				{
					gridCell = (RelativeLayout) viewParent;
					for (int j = 0; j < gridCell.getChildCount(); ++j)
					{
						imgBtn = gridCell.getChildAt(j);
						if (imgBtn instanceof ImageButton)
						{
							if (Integer.parseInt(imgBtn.getTag().toString()) == 1)
							{
								votes.add(imgBtn.getId() + 1);
							}
						}
					}
				}
			}
		}
		Integer[] ret = new Integer[votes.size()];
		for (int i = 0; i < votes.size(); ++i)
		{
			ret[i] = votes.get(i);
		}
		return ret;
	}
	
	class checkBoxCheckedListener implements CompoundButton.OnCheckedChangeListener
	{
	    public void onCheckedChanged(CompoundButton buttonView ,boolean isChecked)
	    {
	        // The tag holds the option index set in showQuestion.
	        int position = Integer.parseInt(buttonView.getTag().toString());
	        if(isChecked)
	        	selectedOptions[position] = 1;
	        else
	        	selectedOptions[position] = 0;
	    }
	}
	
	class radioCheckedChangeListener implements RadioGroup.OnCheckedChangeListener
	{
	    public void onCheckedChanged(RadioGroup group, int checkedId)
	    {
	        group.getCheckedRadioButtonId();
	        // The checked button is found through the activity by its id, and its tag holds the
	        // option index.
	        RadioButton rdBtn=(RadioButton)_activity.findViewById(group.getCheckedRadioButtonId());
	        selectedOption=Integer.parseInt(rdBtn.getTag().toString());
	    }
	}

	class spinnerSelectionListener implements OnItemSelectedListener
	{

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) 
		{
			// The position maps straight to an option index because the adapter was built in
			// Question.Options order.
			selectedOption=position;
		}

		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	/**
	 * Toggles a live-poll button. The tag holds the 0/1 state, and the id holds the grid position
	 * set by the adapter.
	 */
	public void onClick(View view)
	{
		if (view instanceof ImageButton)
		{
			ImageButton imgBtn = (ImageButton) view;
			int position =  imgBtn.getId();
			int height = imgBtn.getMeasuredHeight();
			int width = imgBtn.getWidth();
			int isSelected = Integer.parseInt(imgBtn.getTag().toString());
			DisplayMetrics displaymetrics = new DisplayMetrics();
			_activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			
			if (isSelected == 0)
			{

				imgBtn.setTag(1);
				// The slot is set to 1 to mark the button as selected.
				liveVotes[position] = +1;
				Drawable drawable = _activity.getResources().getDrawable( ADDUtil.getResource("checkmark.png") ) ;
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				// The checkmark bitmap is scaled to the button's size divided by screen density,
				// and alpha 191 lets the colored background show through.
				imgBtn.setImageBitmap(ADDUtil.Scale(bitmap, (int)(width / displaymetrics.density),(int)(height / displaymetrics.density)));
				imgBtn.setAlpha(191);
				//single selection: clear the other selected buttons
				if (question.SelectionType == 1)
				{
					RelativeLayout viewParent;
					if (gridView != null)
					{
						int size = gridView.getChildCount();
						for (int i = 0; i < size; ++i)
						{
							if (!(gridView.getChildAt(i) instanceof RelativeLayout)) continue;
							viewParent = (RelativeLayout) gridView.getChildAt(i);
							for (int j = 0; j < viewParent.getChildCount(); ++j)
							{
								if (!(viewParent.getChildAt(j) instanceof ImageButton)) continue;
								ImageButton button = (ImageButton) viewParent.getChildAt(j);
								if( button.getId() != position && Integer.parseInt(button.getTag().toString()) != 0)
								{
									button.setTag(0);
									liveVotes[button.getId()] = 0;
									button.setImageBitmap(null);
								}
							}
						}	
					}
				}
			}
			else
			{
				imgBtn.setTag(0);
				liveVotes[position] = 0;
				imgBtn.setImageBitmap(null);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public class GridViewAdapter extends BaseAdapter
	{
		private int _hOffset = 0;
		private Context _mContext;
		private LayoutInflater _inflater;
		private OnClickListener _clickHandler;
		public GridViewAdapter(Context c, OnClickListener clickHandler, int hOffset)
		{
			_mContext = c;
			_clickHandler = clickHandler;
			_hOffset = hOffset;
			_inflater = (LayoutInflater)_mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() 
		{
			// The count is fixed at nine, matching liveVotes and the first nine palette entries.
			return 9;
		}

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A fresh cell is inflated on every call, and convertView is not reused.
			View view = _inflater.inflate(ADDConstants.CustomR.layout.optionButtonLayout(), null);
			try
			{
				ImageButton imgView = (ImageButton) view.findViewById(ADDConstants.CustomR.id.optButton());
				TextView txtView = (TextView) view.findViewById(ADDConstants.CustomR.id.optText());
				
				DisplayMetrics displaymetrics = new DisplayMetrics();
				_activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				
				int maxW = displaymetrics.widthPixels;
				int maxH = displaymetrics.heightPixels;
		    
				// For example, with a 1080 by 1920 screen, getPxlFromDpi(112) returning 336, an
				// hOffset of 144 and a question height of 200, maxH is 1920 - 336 - 144 - 200 =
				// 1240.
				maxH = (maxH - ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(112) - _hOffset);
				// The label's measured height is 0 until it has been measured, in which case no
				// space is reserved for it.
				questionH = lblQuestion.getMeasuredHeight();
				maxH = maxH - questionH;
				
				int maxDimension = maxH;
				if (maxW < maxH) 
				{
					maxDimension = maxW;
				}
				
				// The division runs on ints before the result is stored as a float. Continuing the
				// example, the smaller dimension is 1080, the gap is 67, and each button is 268 px
				// wide and tall.
				float gapSize = maxDimension / 16;
				float btnW = 4 * gapSize;
				float btnH = 4 * gapSize;
		    	if (imgView.getLayoutParams() == null) imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				imgView.getLayoutParams().height = (int) btnH;
				imgView.getLayoutParams().width = (int) btnW;
				imgView.setClickable(true);
			    imgView.setOnClickListener(_clickHandler);
		    	imgView.setTag(0);
		    	// The id equals the grid position, and both onClick and getLiveVotes use it as the
		    	// index.
		    	imgView.setId(position);
		    
		    	GradientColor color = colors.get(position);
		    	// The gradient runs end color, shadow color, end color from top to bottom, so
		    	// startColor is not used here. The 1-pixel-density stroke uses the tint color.
		    	GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color.getEndColor(), color.getStartShadowColor(),  color.getEndColor()});
		    	gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		    	gradientDrawable.setCornerRadius(0.3f * btnW);
		    	gradientDrawable.setStroke(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(1), color.getEndTintColor());

		    	imgView.setBackgroundDrawable(gradientDrawable);
		    
		    	
		    	// The label text is half the button height in pixels and shows the 1-based
		    	// position.
		    	txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH/2);
		    	txtView.setText(Integer.toString(position + 1));
		    	txtView.setTextColor(Color.WHITE);
		    	txtView.setShadowLayer(1, 1, 1, Color.BLACK);
			}
			catch(Exception e)
			{
			}
			return view;
		}
	}
	
	/**
	 * Holds the colors for one grid button. The four-argument constructor takes the shadow color
	 * first and the tint color last.
	 */
	public class GradientColor
	{
		private int startColor;
		private int endColor;
		private int startShadowColor;
		private int endTintColor;
		
		public GradientColor(int start, int end)
		{
			startColor = start;
			endColor = end;
		}
		
		public GradientColor(int startShadowColor, int start, int end, int endTintColor)
		{
			startColor = start;
			endColor = end;
			this.startShadowColor = startShadowColor;
			this.endTintColor = endTintColor;
		}

		public int getStartShadowColor()
		{
			return startShadowColor;
		}
		
		public int getStartColor()
		{
			return startColor;
		}

		public void setStartColor(int startColor) 
		{
			this.startColor = startColor;
		}

		public int getEndColor() 
		{
			return endColor;
		}

		public void setEndColor(int endColor) 
		{
			this.endColor = endColor;
		}
		
		public int getEndTintColor()
		{
			return endTintColor;
		}
	}
	
	/**
	 * Appends ten palettes, of which the nine-cell grid uses the first nine.
	 */
	public void initGradientColors()
	{
		colors.add(new GradientColor(Color.rgb(75, 165, 255), Color.rgb(52, 154, 255), Color.rgb(27, 128, 229), Color.rgb(24, 114, 204)));
		colors.add(new GradientColor(Color.rgb(255, 105, 51), Color.rgb(255, 86, 25), Color.rgb(229, 61, 0), Color.rgb(204, 54, 0)));
		colors.add(new GradientColor(Color.rgb(173, 215, 91), Color.rgb(163, 210, 70), Color.rgb(137, 184, 45), Color.rgb(122, 164, 40)));
		colors.add(new GradientColor(Color.rgb(161, 85, 231), Color.rgb(149, 64, 228), Color.rgb(124, 38, 203), Color.rgb(110, 34, 180)));
		colors.add(new GradientColor(Color.rgb(255, 67, 167), Color.rgb(255, 43, 156), Color.rgb(229, 18, 130), Color.rgb(204, 16, 116)));
		colors.add(new GradientColor(Color.rgb(51, 51, 162), Color.rgb(25, 25, 150), Color.rgb(0, 0, 125), Color.rgb(0, 0, 111)));
		colors.add(new GradientColor(Color.rgb(162, 51, 51), Color.rgb(150, 25, 25), Color.rgb(125, 0, 0), Color.rgb(111, 0, 0)));
		colors.add(new GradientColor(Color.rgb(51, 131, 51), Color.rgb(25, 115, 25), Color.rgb(0, 90, 0), Color.rgb(0, 80, 0)));
		colors.add(new GradientColor(Color.rgb(225, 183, 76), Color.rgb(221, 174, 54), Color.rgb(196, 148, 28), Color.rgb(174, 132, 25)));
		colors.add(new GradientColor(Color.rgb(146, 159, 173), Color.rgb(132, 147, 163), Color.rgb(107, 122, 137), Color.rgb(95, 108, 122)));
	}
	
	/**
	 * A Spinner that starts with no item selected and shows its prompt until a selection is made.
	 */
	class NoDefaultSpinner extends Spinner {

	    public NoDefaultSpinner(Context context) {
	        super(context);
	    }

	    public NoDefaultSpinner(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }

	    @Override
	    public void setAdapter(SpinnerAdapter orig) {
	        // The adapter is wrapped so that negative positions render the prompt. It is then
	        // passed to the superclass before the positions are reset.
	        final SpinnerAdapter adapter = newProxy(orig);

	        super.setAdapter(adapter);

	        try {
	            // AdapterView's non-public position setters are called through reflection to set
	            // both the next and the current selection to -1. Any reflection failure is
	            // rethrown unchecked.
	            final Method m = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
	            m.setAccessible(true);
	            m.invoke(this, -1);

	            final Method n = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
	            n.setAccessible(true);
	            n.invoke(this, -1);
	        }
	        catch (Exception e) {
	            throw new RuntimeException(e);
	        }
	    }

	    protected SpinnerAdapter newProxy(SpinnerAdapter obj) {
	        // The proxy implements only SpinnerAdapter and forwards everything it does not
	        // intercept to the wrapped adapter.
	        return (SpinnerAdapter)Proxy.newProxyInstance(obj.getClass().getClassLoader(), new Class[]{SpinnerAdapter.class}, new SpinnerAdapterProxy(obj));
	    }
	    class SpinnerAdapterProxy implements InvocationHandler {

	        protected SpinnerAdapter obj;
	        protected Method getView;
            
	         protected SpinnerAdapterProxy(SpinnerAdapter obj) {
	            this.obj = obj;

	            try {
	                // The interface's getView method is kept so that invoke can recognise calls to
	                // it by Method equality.
	                this.getView = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);
	            }
	            catch (Exception e) {
	                throw new RuntimeException(e);
	            }
	        }

	        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
	            try {
	                // Only getView with a negative position is intercepted. Every other call goes
	                // to the wrapped adapter, and an InvocationTargetException is unwrapped so
	                // callers see the original exception.
	                return m.equals(this.getView) && (Integer)(args[0]) < 0 ? getView((Integer)args[0], (View)args[1], (ViewGroup)args[2]) : m.invoke(obj, args);
	            }
	            catch (InvocationTargetException e) {
	                throw e.getTargetException();
	            }
	            catch (Exception e) {
	                throw new RuntimeException(e);
	            }
	        }

	       
	        protected View getView(int position, View convertView, ViewGroup parent) throws IllegalAccessException {
	        	View view;
	            // A negative position comes from the -1 selection set in setAdapter, so a standard
	            // spinner item view is inflated and given the spinner's prompt text.
	            if(position < 0) {
	               final TextView v = (TextView)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_item, parent, false);
	               v.setText(getPrompt());
	               view = v;
	            } else
	               view = obj.getView(position, convertView, parent);
	            return view;  
	        }
	    }
	}
}
