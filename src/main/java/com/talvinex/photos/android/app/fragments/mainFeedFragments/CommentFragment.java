/*
 * Shows one photo's comment thread, posts new comments or replies to a comment, and suggests users
 * to tag while the user types. The Photo arrives in the fragment arguments. onCreateView runs
 * initialize to bind views, then action, which sets up listeners and loads comments through
 * callForComment into listAllComment, a list the adapter renders directly. Typing an @word of five
 * or more characters (counting the "@") under the cursor fetches matching users. Picking one
 * rewrites that word and records the user in clickedTagUserList, which descriptionFormat turns
 * into id markers when sending. A MentionModel event switches sending to reply mode until the
 * leading mention is edited away, and isCommentSuccessfull blocks a second send until the previous
 * request finishes.
 */
package com.talvinex.photos.android.app.fragments.mainFeedFragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.talvinex.photos.android.app.TalvinexAlarmReceiver;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.CommentAdapter;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.tag.TagUser;
import com.talvinex.photos.android.app.fragments.tag.TagUserAdapter;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.iTagUser;
import com.talvinex.photos.android.app.modelData.Comment;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.Reply;
import com.talvinex.photos.android.app.modelData.Tag;
import com.talvinex.photos.android.app.models.reply.CommentShow;
import com.talvinex.photos.android.app.models.reply.MentionModel;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements iTagUser so TagUserAdapter can hand the suggestion the user tapped back through
 * setOnClickTagUser.
 */
public class CommentFragment extends Fragment implements iTagUser {

    /**
     * Bundle key under which newInstance stores the Photo and onCreate reads it back.
     */
    private static final String PHOTO_KEY = "photo_key";
    private TextView tvPosterName, sendcomment, noComment, tv_username;
    private ImageView ivImage, emoji_btn;
    private RecyclerView rvCommentrootView;
    private EmojiconEditText commentbox;

    private Toolbar toolbar;
    private String TAG = CommentFragment.class.getSimpleName();
    private CommentAdapter commentAdapter;
    /**
     * A single list instance shared with CommentAdapter; it is cleared, refilled and sorted in
     * place and never replaced, so notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<Comment> listAllComment;
    private Photo mPhoto;
    private OfflineInfo offlineInfo;
    private Context mContext;
    private Activity mActivity;
    private PullRefreshLayout pullRefreshLayout_comment;
    private EmojIconActions emojIcon;
    private TextView userCAPTION;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Send guard: false while a comment or reply request is in flight, and set back to true on
     * every response, error and failure path.
     */
    private boolean isCommentSuccessfull = true;
    /**
     * Set by mentionUser; supplies the comment id, list position, photo id and mentioned user that
     * sendReply needs.
     */
    private MentionModel mentionModel;
    private boolean isReplyWithMention = false;
    /**
     * Watcher installed by mentionUser, kept so the next mention event can remove the previous one
     * first.
     */
    private TextWatcher textWatcher;
    /**
     * Created in action and used by tagListShow, so tag search depends on action having run.
     */
    TalvinexApiInterface apiInterface;

    private RecyclerView recTag;
    private TagUserAdapter tagUserAdapter;
    /**
     * Suggestions currently shown in recTag, filled by tagListShow.
     */
    private ArrayList<TagUser> tagUserList;
    /**
     * Users picked from suggestions since the last send; cleared after each send attempt whatever
     * its outcome.
     */
    private ArrayList<TagUser> clickedTagUserList;

    public CommentFragment() {
    }

    /**
     * Stores the photo as a Parcelable argument, which the fragment framework keeps when it
     * recreates the fragment.
     */
    public static CommentFragment newInstance(Photo photo) {
        CommentFragment commentFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PHOTO_KEY, photo);
        commentFragment.setArguments(bundle);
        return commentFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context is cast to Activity; action later casts it further to AppCompatActivity
        // to pop the back stack.
        mActivity = (Activity) context;
        this.mContext = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mPhoto = getArguments().getParcelable(PHOTO_KEY);

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialize must run before action, because action reads the views and the listAllComment
        // that initialize creates.
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        initialize(view);
        action(view);
        return view;
    }

    private void action(View view) {
        Utility.showTitle(mContext,view);
        apiInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);

        Picasso.get().load(mPhoto.getPicUrl()).noPlaceholder().into(ivImage);

        // The back arrow pops this fragment off the host's back stack.
        toolbar.setNavigationOnClickListener(v -> {
            ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack();
        });

        tvPosterName.setText(mPhoto.getPoster().getName());
        // Every "@" is stripped before one is prefixed, so "@@ann" and "ann" both show as "@ann".
        tv_username.setText("@" + mPhoto.getPoster().getUserName().replaceAll("@", ""));

        tv_username.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(mContext, UserProfileFragment.newInstance(mPhoto.getPoster().getUserId()));
        });
        userCAPTION.setText(mPhoto.getDescription());

        rvCommentrootView.setHasFixedSize(false);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(mContext);
        // Reverse layout draws adapter position 0 at the bottom edge, with later positions stacked
        // above it.
        layoutManager1.setReverseLayout(true);
        layoutManager1.setStackFromEnd(true);
        rvCommentrootView.setLayoutManager(layoutManager1);
        // The adapter receives listAllComment itself, so later in-place edits to that list are
        // what it displays.
        commentAdapter = new CommentAdapter(mContext, mPhoto, listAllComment);
        rvCommentrootView.setAdapter(commentAdapter);

        // EmojIconActions ties the emoji popup to commentbox and the emoji button.
        emojIcon = new EmojIconActions(mContext, view, commentbox, emoji_btn);
        emojIcon.setUseSystemEmoji(true);
        commentbox.setUseSystemDefault(true);

        emojIcon.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {
            }

            @Override
            public void onKeyboardClose() {
            }
        });

        emoji_btn.setOnClickListener(v -> {
            // The soft keyboard is hidden first so the emoji panel is shown in its place.
            Utility.hideSoftKeyBoard(mContext, view);
            emojIcon.ShowEmojIcon();
        });

        // Single-line text class with sentence capitalisation; mentionUser sets the same type
        // again after replacing the text.
        commentbox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        commentbox.setOnClickListener(v -> {
            Utility.showSoftKeyBoard(mContext, commentbox);
            // Tapping re-runs the tag lookup for the @word under the cursor, since moving the
            // cursor alone does not fire the text watcher.
            tagListShow(getCurrentWord(commentbox));
        });

        commentbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // setOnClickTagUser sets skipTagSearch before writing the chosen name, so
                // suggestions are not requested again for the name just inserted.
                if (skipTagSearch) {
                    skipTagSearch = false;
                    return;
                }
                tagListShow(getCurrentWord(commentbox));
            }
        });

        sendcomment.setOnClickListener(v -> {
            Utility.hideSoftKeyBoard(mContext, view);
            // While a request is pending, a tap only closes the emoji panel.
            if (isCommentSuccessfull) {

                if (TalvinexAlarmReceiver.isConnected()) {
                    // Empty text sends nothing and leaves the guard untouched.
                    if (!commentbox.getText().toString().equals("")) {
                        isCommentSuccessfull = false;
                        if (isReplyWithMention) {
                            // In reply mode the first "@username" occurrence is removed before
                            // sending; the space after it remains, and descriptionFormat trims it
                            // away.
                            sendReply(listAllComment, commentbox.getText().toString().replaceFirst("@" + mentionModel.getMentionUsername(), ""));
                        } else {
                            sendComment(listAllComment, commentbox.getText().toString(), mPhoto.getId());
                        }
                        // The box is cleared before any response arrives. Clearing fires the
                        // watchers, and with reply mode on, the mention watcher sees the prefix
                        // gone and turns reply mode off.
                        commentbox.setText("");
                    }
                } else {
                    Toast.makeText(mContext, "No internet connection", Toast.LENGTH_LONG).show();
                }

            }
            emojIcon.closeEmojIcon();
        });


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        logEvents();

        // An offline refresh shows a message and stops the spinner at once; otherwise
        // callForComment stops the spinner in either callback.
        pullRefreshLayout_comment.setOnRefreshListener(() -> {
            if (!Utility.isConnected(mContext)) {
                Utility.noConnetionMsg(mContext);
                pullRefreshLayout_comment.setRefreshing(false);

                return;
            }
            callForComment();
        });

        callForComment();

    }

    /**
     * Fetches the photo's comments with the bearer token and rebuilds listAllComment in place from
     * the returned JSON array, parsing each element into a Comment with Gson.
     */
    private void callForComment() {
        TalvinexApiInterface anInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        Call<JsonElement> call = anInterface.getComment(mPhoto.id, "Bearer " + offlineInfo.getToken());
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                pullRefreshLayout_comment.setRefreshing(false);
                try {
                    // A null body leaves the current list and the no-comment label as they were.
                    if (response.body() != null) {
                        JSONArray jsonArray = new JSONArray(response.body().toString());
                        Gson gson = new Gson();
                        // The list is cleared only after a body arrives, so a failed request keeps
                        // the old comments on screen.
                        listAllComment.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Comment aComment = gson.fromJson(jsonArray.getJSONObject(i).toString(), new TypeToken<Comment>() {
                            }.getType());
                            listAllComment.add(aComment);
                        }
                        // The photo is given the same list instance the adapter shows.
                        mPhoto.setComments(listAllComment);
                        commentAdapter.notifyDataSetChanged();
                        if (listAllComment.size() == 0) {
                            noComment.setVisibility(View.VISIBLE);
                        } else {
                            noComment.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    // A parse error partway through leaves the comments read so far in the list,
                    // and the adapter is not notified.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                pullRefreshLayout_comment.setRefreshing(false);
            }
        });
    }

    private String descriptionFormat(String description) {
        for (TagUser ul : clickedTagUserList) {
            description = description.replaceAll("@" + Pattern.quote(ul.getUserName()) + "(?![\\w.]*\\w)", "tagged_user_" + ul.getId() + "_tagged_user");
        }
        Log.d("tag", "input " + description);
        return description.trim();
    }

    private String getCurrentWord(EditText editText) {
        Spannable spannable = editText.getText();
        int curser = editText.getSelectionStart();
        String finallw = "";
        Pattern pattern = Pattern.compile("@\\w+");
        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            if (start <= curser && curser <= end) {
                finallw = spannable.subSequence(start, end).toString();
                break;
            }
        }
        return finallw;
    }

    private void initialize(View view) {

        // Token source for the authorised requests.
        offlineInfo = new OfflineInfo(mContext);
        listAllComment = new ArrayList<>();

        commentbox = view.findViewById(R.id.commentBox);
        sendcomment = view.findViewById(R.id.sendcomment);
        rvCommentrootView = view.findViewById(R.id.rv_comment_dialog);
        tvPosterName = view.findViewById(R.id.tv_user_name_dialog);
        ivImage = view.findViewById(R.id.iv_image_dialog);
        emoji_btn = view.findViewById(R.id.emoji_btn);
        toolbar = view.findViewById(R.id.toolbar_comments);
        tv_username = view.findViewById(R.id.tv_username);
        userCAPTION = view.findViewById(R.id.userCAPTION);
        pullRefreshLayout_comment = view.findViewById(R.id.pullRefreshLayout_comment);
        noComment = view.findViewById(R.id.noComment);
        recTag = view.findViewById(R.id.rec_tag);
        // TagUserAdapter gets this fragment as its iTagUser, so a tapped suggestion comes back to
        // setOnClickTagUser.
        clickedTagUserList = new ArrayList<>();
        tagUserList = new ArrayList<>();
        tagUserAdapter = new TagUserAdapter(this,mContext, tagUserList);
        recTag.setLayoutManager(new LinearLayoutManager(mContext));
        recTag.setAdapter(tagUserAdapter);

    }

    /**
     * Records a screen-view analytics event for this screen; action calls it once per view
     * creation.
     */
    private void logEvents() {
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Comment Screen");
        b.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "CommentFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, b);

    }

    private void sendComment(ArrayList<Comment> arrayList2, String text, int id) {
        TalvinexApiInterface anInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        Call<JsonElement> commentPost = anInterface.sendComment("https://www.photoshare.example/api/images/comment", descriptionFormat(text), String.valueOf(id));
        commentPost.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {

                try {
                    ArrayList<Reply> replyArrayList = new ArrayList<>();
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString()).getJSONObject("resultPayload");
                        Comment aComment = new Comment(jsonObject.getInt("commentId"),
                                text,
                                jsonObject.getString("commenterUserName"),
                                jsonObject.getString("commentUserNameId"),
                                jsonObject.getString("commentTime"),
                                jsonObject.getString("profilePicUrl"),
                                jsonObject.getString("firstName"),
                                jsonObject.getString("lastName"),
                                jsonObject.getBoolean("isBrandAmbassador"),
                                jsonObject.getBoolean("isVerified")
                        );
                        ArrayList<Tag> tags = new ArrayList<>();
                        for(TagUser u:clickedTagUserList){
                            tags.add(new Tag(u.getId(),u.getUserName(),false));
                        }
                        aComment.tags.addAll(tags);
                        aComment.replies.addAll(replyArrayList);
                        // The comment is added only if the list holds no equal Comment, as decided
                        // by Comment's equals.
                        if (!arrayList2.contains(aComment)) {

                            arrayList2.add(aComment);
                        }
                        // Ids are compared as numbers and the list is then reversed, so the
                        // highest id comes first.
                        Collections.sort(arrayList2, (s1, s2) -> Long.compare(s1.getCommentId(), s2.getCommentId()));
                        Collections.reverse(arrayList2);
                        mPhoto.setComments(arrayList2);
                        // The count is raised locally, not fetched again; other EventBus
                        // subscribers to Photo then receive the new count and comments.
                        mPhoto.setCommentsCount(mPhoto.getCommentsCount() + 1);
                        isCommentSuccessfull = true;
                        noComment.setVisibility(View.GONE);
                        EventBus.getDefault().post(mPhoto);
                        commentAdapter.notifyDataSetChanged();
                        // Tags are cleared on every path, so users picked for this message never
                        // attach to the next one.
                        clickedTagUserList.clear();

                    }else {
                        // The guard is released here as well; without this, sending would stay
                        // blocked.
                        isCommentSuccessfull = true;
                        clickedTagUserList.clear();
                    }
                } catch (Exception e) {
                    isCommentSuccessfull = true;
                    clickedTagUserList.clear();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                isCommentSuccessfull = true;
                clickedTagUserList.clear();
            }
        });
    }

    /**
     * Posts a reply to the comment named by mentionModel, together with its photo id and mentioned
     * user. It then appends the returned Reply to the comment at mentionModel's list position; the
     * Reply carries the unencoded text and the picked users as tags.
     */
    private void sendReply(ArrayList<Comment> listAllComment, String replyText) {

        TalvinexApiInterface anInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);

        Call<JsonElement> commentPost = anInterface.sendReply("https://www.photoshare.example/api/images/reply",
                descriptionFormat(replyText), mentionModel.getCommentId(), mentionModel.getPhotoId(), mentionModel.getMentionUserId(), "Bearer " + offlineInfo.getToken());
        commentPost.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {

                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString()).getJSONObject("resultPayload");
                        Reply aReply = new Reply(
                                jsonObject.getInt("replyId"),
                                jsonObject.getString("replyTime"),
                                replyText,
                                jsonObject.getInt("pictureId"),
                                jsonObject.getInt("commentId"),
                                jsonObject.getString("replyUserNameId"),
                                jsonObject.getString("profilePicUrl"),
                                jsonObject.getString("firstName"),
                                jsonObject.getString("lastName"),

                                jsonObject.getString("ownUserName"),
                                jsonObject.getString("mentionUserNameId"),
                                jsonObject.getString("mentionUserName"),
                                jsonObject.getBoolean("isBrandAmbassador"),
                                jsonObject.getBoolean("isVerified")
                        );
                        ArrayList<Tag> tags = new ArrayList<>();
                        for(TagUser u:clickedTagUserList){
                            tags.add(new Tag(u.getId(),u.getUserName(),false));
                        }
                        aReply.tags.addAll(tags);
                        // The position is applied before the list is re-sorted below.
                        listAllComment.get(mentionModel.getCommentPosition()).replies.add(aReply);

                        // Same ordering as after a comment: ascending by id, then reversed, so the
                        // highest id comes first.
                        Collections.sort(listAllComment, (s1, s2) -> Long.compare(s1.getCommentId(), s2.getCommentId()));
                        Collections.reverse(listAllComment);
                        mPhoto.setComments(listAllComment);
                        commentAdapter.notifyDataSetChanged();

                        isCommentSuccessfull = true;
                        clickedTagUserList.clear();
                    }else {
                        isCommentSuccessfull = true;
                        clickedTagUserList.clear();
                    }
                } catch (Exception e) {
                    isCommentSuccessfull = true;
                    clickedTagUserList.clear();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                isCommentSuccessfull = true;
                clickedTagUserList.clear();
            }
        });
    }


    /**
     * Lets other components show or hide the no-comment label; getCommentShow supplies a View
     * visibility value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void commentShow(CommentShow commentShow) {
        noComment.setVisibility(commentShow.getCommentShow());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mentionUser(MentionModel mention) {

        // Removes the previous mention watcher so only one is active at a time.
        commentbox.removeTextChangedListener(textWatcher);
        isReplyWithMention = true;
        String colorText = "<font>@" + mention.getMentionUsername() + " " + "</font>";
        Log.d("username", "beforeTextChanged: " + mention.getMentionUsername());
        commentbox.setText(Html.fromHtml("<b>" + colorText + "</b>"));
        commentbox.setSelection(commentbox.getText().length());
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: for user "ann", deleting the space after "@ann" breaks the "@ann "
                // prefix and ends reply mode, so the next send posts a normal comment.
                if (!editable.toString().startsWith("@" + mention.getMentionUsername() + " ") && isReplyWithMention) {
                    isReplyWithMention = false;


                    // The remaining text is HTML-escaped and set again in grey, which drops the
                    // bold. That setText fires this watcher again, but reply mode is already off,
                    // so it stops there.
                    String colorText = "<font color=" + "#757575" + ">" + Html.escapeHtml(editable.toString()) + "</font>";

                    commentbox.setText(Html.fromHtml(colorText));
                    commentbox.setSelection(commentbox.getText().length());
                }
            }
        };
        commentbox.addTextChangedListener(textWatcher);
        // Stored for sendReply and for the send button's prefix removal.
        mentionModel = mention;

        commentbox.requestFocus();
        Utility.showSoftKeyBoard(mContext, commentbox);
        commentbox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus delivers CommentShow and MentionModel events only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // The keyboard is hidden whenever the fragment stops.
        Utility.hideSoftKeyBoard(mContext, rvCommentrootView);
    }

    @Override
    public void setOnClickTagUser(TagUser tagUser) {

        recTag.setVisibility(View.GONE);
        tagUserList.clear();
        tagUserAdapter.notifyDataSetChanged();

        String totalInput = commentbox.getText().toString();
        int cursorPosition = commentbox.getSelectionStart();
        String currentWord = getCurrentWord(commentbox);
        // There is nothing to replace when the cursor is not inside an @word.
        if (currentWord.isEmpty()) {
            return;
        }
        int currentWordLen = currentWord.length();
        int s1 = -1;
        // Scans occurrences of the word until one spans the cursor, because the same @word can
        // appear more than once.
        for (;;) {
            int s2;
            if ((s2 = totalInput.indexOf(currentWord, s1 + 1)) == -1) break;//check currentWord position
            s1 = s2;
            if (cursorPosition >= s1 && cursorPosition <= s1 + currentWordLen) {//if curser in currentWord range

                // Example: "hi @jo" with the cursor at 6 and user "john" gives "hi @john ", and
                // the cursor is then set to 3 + 4 + 2 = 9, just after the added space.
                String _Input = totalInput.substring(0, s1) + "@"+tagUser.getUserName()+" "+totalInput.substring(s1 + currentWordLen);

                // A result longer than 500 characters is rejected with a toast, and the user is
                // not recorded.
                if (_Input.length() > 500) {
                    commentbox.requestFocus();
                    Utility.showSoftKeyBoard(mContext, commentbox);
                    Toast.makeText(mContext, "Max size 500", Toast.LENGTH_SHORT).show();
                    return;
                }
                clickedTagUserList.add(tagUser);
                // Tells the text watcher to ignore the change caused by the setText below.
                skipTagSearch = true;
                commentbox.setText(_Input);
                commentbox.setSelection(s1 + tagUser.getUserName().length() + 2);
                commentbox.requestFocus();
                break;
            }
            s1++;
        }
    }

    // Set before a programmatic text change so the tag search is skipped once
    boolean skipTagSearch = false;

    void tagListShow(String currentWord) {
        if (currentWord.length() < 5) {
            Log.d("tag", "tag : " + currentWord);
            recTag.setVisibility(View.GONE);
            tagUserList.clear();
            tagUserAdapter.notifyDataSetChanged();
        } else {
            Call<ArrayList<TagUser>> call = apiInterface.tagUserList(currentWord.replaceFirst("@", ""), true);
            call.enqueue(new Callback<ArrayList<TagUser>>() {
                @Override
                public void onResponse(Call<ArrayList<TagUser>> call, Response<ArrayList<TagUser>> response) {
                    Log.d("tag","url "+call.request().url().toString());
                    if (response.isSuccessful() && response.body() != null) {
                        Log.d("tag", "size " + response.body().size());
                        tagUserList.clear();
                        tagUserList.addAll(response.body());
                        tagUserAdapter.notifyDataSetChanged();
                        recTag.setVisibility(View.VISIBLE);
                    } else {
                        recTag.setVisibility(View.GONE);
                        tagUserList.clear();
                        tagUserAdapter.notifyDataSetChanged();
                    }
                }

                // A network failure leaves the suggestion list as it was.
                @Override
                public void onFailure(Call<ArrayList<TagUser>> call, Throwable t) {

                }
            });
        }
    }
}
