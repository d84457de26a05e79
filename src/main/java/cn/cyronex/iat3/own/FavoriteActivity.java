/*
 * Shows the user's favorites in one ListView under four tab buttons: courses, questions and
 * articles are fetched page by page from the server, and acts are read from the local database.
 * The int cur records the selected tab and decides which adapter the list shows, what the footer
 * label loads, and how taps and long presses on items behave. Network callbacks and the background
 * act loader post their results to MyHandler, which appends data on the main thread, advances the
 * page counter and shows or hides the footer. Tapping an act opens a screen chosen by its content
 * type or starts downloading its file; long-pressing one deletes its local files after
 * confirmation.
 */
package cn.cyronex.iat3.own;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.DataModule;
import cn.cyronex.iat3.bean.Question;
import cn.cyronex.iat3.course.DataActActivity;
import cn.cyronex.iat3.course.FileDisplayActivity;
import cn.cyronex.iat3.course.GroupActChatActivity;
import cn.cyronex.iat3.course.OptionActActivity;
import cn.cyronex.iat3.course.PaperActivity;
import cn.cyronex.iat3.course.QuestionActivity;
import cn.cyronex.iat3.course.ReaderActivity;
import cn.cyronex.iat3.course.ReplyActActivity;
import cn.cyronex.iat3.course.TaskActivity;
import cn.cyronex.iat3.course.adapter.ActListAdapter2;
import cn.cyronex.iat3.course.adapter.QuestionListAdapter;
import cn.cyronex.iat3.course.callback.BackCallBack;
import cn.cyronex.iat3.course.callback.DeleteCallBack;
import cn.cyronex.iat3.home.ArticleActivity;
import cn.cyronex.iat3.home.GoodCourseDetailActivity;
import cn.cyronex.iat3.home.adapter.ArticleListAdapter;
import cn.cyronex.iat3.home.adapter.GoodCourseListAdapter;
import cn.cyronex.iat3.home.bean.Article;
import cn.cyronex.iat3.home.bean.GoodCourse;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteActivity extends BaseActivity {
	private IatApplication iApp;
	@InjectView(R.id.img_back)
	ImageView imgBack;
	@InjectView(R.id.course)
	TextView course;
	@InjectView(R.id.act)
	TextView act;
	@InjectView(R.id.question)
	TextView question;
	@InjectView(R.id.art)
	TextView art;
	@InjectView(R.id.favorite_list)
	ListView favoriteList;
	@InjectView(R.id.empty_view)
	LinearLayout emptyView;
	/**
	 * Footer label shared by all four tabs; its text and visibility reflect whichever load
	 * finished last, and switching tabs does not reset it.
	 */
	private TextView load;
	private MyHandler handler;
	/**
	 * Next page to request per tab; a counter only grows when MyHandler sees a full page, so a
	 * failed or short load asks for the same page again.
	 */
	private int coursePage;
	private int actPage;
	private int questionPage;
	private int articlePage;
	private List<GoodCourse> courses;
	private List<Article> articles;
	private List<Question> questions;
	private GoodCourseListAdapter courseAdapter;
	private ActListAdapter2 actAdapter;
	private QuestionListAdapter questionAdapter;
	private ArticleListAdapter articleAdapter;
	/**
	 * Selected tab: 1 courses, 2 questions, 3 articles, 4 acts; set in onViewClicked and read by
	 * the footer, item tap and long-press handlers.
	 */
	private int cur;
	/**
	 * Set true on the first successful fetch of a tab, so switching back to it does not request
	 * page 1 again and duplicate the list.
	 */
	private boolean courseLoad;
	private boolean questionLoad;
	private boolean artLoad;
	/**
	 * Folder under the user data path, created in onCreate and deleted together with its contents
	 * in onDestroy.
	 */
	private String artFilePath;
	/**
	 * Held in fields so the dialog callbacks can dismiss the dialog they belong to.
	 */
	private Dialog backDialog;
	private Dialog delDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FitStateUI.setImmersionStateMode(FavoriteActivity.this);
		setContentView(R.layout.favorite_activity);
		// Injection has to follow setContentView so the ids resolve, and it must come before any
		// of the bound views are used below.
		ButterKnife.inject(FavoriteActivity.this);
		iApp = (IatApplication) getApplication();
		handler = new MyHandler(FavoriteActivity.this);
		artFilePath = iApp.getUserDataPath() + "/artFile";
		Utils.makeDir(artFilePath);
		// actPage starts at 2, so the first act load reads the block at offset 2 * 20 = 40.
		cur = 1;
		coursePage = 1;
		actPage = 2;
		questionPage = 1;
		articlePage = 1;
		courses = new ArrayList<>();
		questions = new ArrayList<>();
		articles = new ArrayList<>();
		courseAdapter = new GoodCourseListAdapter(FavoriteActivity.this, courses, R.layout.s_goodcourse_item, iApp,
				iApp.getUserDataPath() + "/ownFile");
		// The act tab shows the favorite-act list that DataModule.instance supplies; without an
		// instance it gets an empty list.
		actAdapter = new ActListAdapter2(FavoriteActivity.this, DataModule.instance == null ? new ArrayList<Act>() : DataModule.instance.getFavoriteActs(iApp.getEachDBManager()), iApp.getUserDataPath(), iApp);
		questionAdapter = new QuestionListAdapter(FavoriteActivity.this, questions, R.layout.s_question_item);
		articleAdapter = new ArticleListAdapter(FavoriteActivity.this, articles, R.layout.s_article_item, iApp,
				iApp.getUserDataPath() + "/ownFile");
		favoriteList.setAdapter(courseAdapter);
		favoriteList.setEmptyView(emptyView);
		// The footer is added once; ListView keeps it when setAdapter later swaps the adapter
		// between tabs.
		View footView = LayoutInflater.from(FavoriteActivity.this).inflate(R.layout.s_art_cou_foot, null);
		load = (TextView) footView.findViewById(R.id.question_loading_tv);
		load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading text shows right away; MyHandler or the error path replaces it when
				// the request ends.
				load.setText(getString(R.string.loading));
				if (cur == 1) {
					getCourse();
				} else if (cur == 2) {
					getQuestion();
				} else if (cur == 3) {
					getArticle();
				} else if (cur == 4) {
					addPastAct();
				}
			}
		});
		favoriteList.addFooterView(footView);
		// The course tab is selected first, so its page 1 is requested here.
		getCourse();
		favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through the list's wrapping adapter, so a tap on the
				// footer row yields null and the null checks below skip it.
				ListView listView = (ListView) parent;
				if (cur == 1) {
					// The chosen item reaches the next screen through the static current field,
					// not through the intent.
					GoodCourse.current = (GoodCourse) listView.getItemAtPosition(position);
					if (GoodCourse.current != null) {
						Intent intent = new Intent(FavoriteActivity.this, GoodCourseDetailActivity.class);
						startActivity(intent);
					}
				} else if (cur == 2) {
					Question.current = (Question) listView.getItemAtPosition(position);
					if (Question.current != null) {
						Intent intent = new Intent(FavoriteActivity.this, QuestionActivity.class);
						startActivity(intent);
					}
				} else if (cur == 3) {
					Article.current = (Article) listView.getItemAtPosition(position);
					if (Article.current != null) {
						Intent intent = new Intent(FavoriteActivity.this, ArticleActivity.class);
						startActivity(intent);
					}
				} else if (cur == 4) {
					Act.current = (Act) listView.getItemAtPosition(position);
					if (Act.current != null) {
						// An act marked isdel 1 by the long-press delete only offers the restore
						// dialog; confirming sets the flag back to 0 and redraws the list, and
						// nothing else in this handler runs.
						if (Act.current.getIsdel() == 1) {
							backDialog = Utils.getBackDialog(iApp, 0, FavoriteActivity.this, new BackCallBack() {
								@Override
								public void onBack() {
									Act.current.setIsdel(0, iApp.getEachDBManager());
									backDialog.dismiss();
									actAdapter.notifyDataSetChanged();
								}

								@Override
								public void onCancel() {
									backDialog.dismiss();
								}
							});
							backDialog.show();
							return;
						}
						if (Act.current.getStatus() == 7) {
							ToastUtils.showShortToast(getString(R.string.time_no_yet));
							return;
						}
						// The checks run in order: isdel, then status 7, then the content type
						// decides which screen opens, and most branches call setReaded first.
						if (Act.current.getContent().getType() == 24007) {//讨论
							setReaded(Act.current.getContent());
							Intent intent = new Intent(FavoriteActivity.this, GroupActChatActivity.class);
							startActivity(intent);
						} else if (Act.current.getContent().getType() == 24006) {//任务
							setReaded(Act.current.getContent());
							Intent intent = new Intent(FavoriteActivity.this, TaskActivity.class);
							startActivity(intent);
						} else if (Act.current.getContent().getType() == 24000 && Act.current.getContent().getData().getMimeType() == 3) {//资料doc
							// The local path joins the course id, the data id and the extension
							// kept in the data field; e.g. course 5, data id 12 and extension pdf
							// give <userData>/5/actFile/12.pdf.
							String ext = Act.current.getContent().getData().getData();
							File book = new File(iApp.getUserDataPath() + "/" + Act.current.getCourseId() + "/actFile/" + Act.current.getContent().getData().getDataId() + "." + ext);
							// These suffixes open in ReaderActivity; every other extension goes to
							// FileDisplayActivity in the branch below.
							if (ext.endsWith("doc") || ext.endsWith("docx") || ext.endsWith("xls") || ext.endsWith("ppt") || ext.endsWith("pdf")) {//doc
								// A file counts as complete when its length reaches the expected
								// data length, and a data length of 0 opens the file as is; e.g.
								// expected 2048 bytes but only 1000 on disk deletes the file and
								// downloads it again unless a download is already flagged.
								if (book.exists()) {
									long fileSize = book.length();
									if (Act.current.getContent().getData().getDataLen() != 0) {
										if (fileSize >= Act.current.getContent().getData().getDataLen()) {
											Intent intent = new Intent(FavoriteActivity.this, ReaderActivity.class);
											startActivity(intent);
										} else {
											if (!Act.current.getContent().isDown()) {
												book.delete();
												ToastUtils.showShortToast(getString(R.string.data_no_down));
												// The down flag is set before the download starts so
												// a second tap shows the downloading toast instead
												// of starting another; downFile clears it on success
												// or failure.
												Act.current.getContent().setDown(true);
												downFile(book, Act.current.getContent());
											} else {
												ToastUtils.showShortToast(getString(R.string.data_downing));
											}
										}
									} else {
										Intent intent = new Intent(FavoriteActivity.this, ReaderActivity.class);
										startActivity(intent);
									}
								} else {
									if (!Act.current.getContent().isDown()) {
										ToastUtils.showShortToast(getString(R.string.data_no_down));
										Act.current.getContent().setDown(true);
										downFile(book, Act.current.getContent());
									} else {
										ToastUtils.showShortToast(getString(R.string.data_downing));
									}
								}
							} else {//其他类型文件
								// Same completeness check as above, but complete files open in
								// FileDisplayActivity.
								if (book.exists()) {
									long fileSize = book.length();
									if (Act.current.getContent().getData().getDataLen() != 0) {
										if (fileSize >= Act.current.getContent().getData().getDataLen()) {
											FileDisplayActivity.show(FavoriteActivity.this, book.getAbsolutePath(), 0);
										} else {
											if (!Act.current.getContent().isDown()) {
												book.delete();
												ToastUtils.showShortToast(getString(R.string.data_no_down));
												Act.current.getContent().setDown(true);
												downFile(book, Act.current.getContent());
											}
										}
									} else {
										FileDisplayActivity.show(FavoriteActivity.this, book.getAbsolutePath(), 0);
									}
								} else {
									if (!Act.current.getContent().isDown()) {
										ToastUtils.showShortToast(getString(R.string.data_no_down));
										Act.current.getContent().setDown(true);
										downFile(book, Act.current.getContent());
									} else {
										ToastUtils.showShortToast(getString(R.string.data_downing));
									}
								}
							}
						} else if (Act.current.getContent().getType() == 24000 && Act.current.getContent().getData().getMimeType() == 7) {
							ToastUtils.showShortToast(getString(R.string.no_support_file));
						} else if (Act.current.getContent().getType() == 24003 || Act.current.getContent().getType() == 24012) {//试卷
							// Type 24012 needs a group number above zero before the paper screen
							// opens.
							if (Act.current.getContent().getType() == 24012 && Act.current.getGroupNum() <= 0) {
								ToastUtils.showShortToast(getString(R.string.no_group));
								return;
							}
							setReaded(Act.current.getContent());
							Intent intent = new Intent(FavoriteActivity.this, PaperActivity.class);
							startActivity(intent);
						} else {
							// While a download is flagged, none of the remaining types opens.
							if (Act.current.getContent().isDown()) {
								ToastUtils.showShortToast(getString(R.string.data_downing));
							} else {
								if (Act.current.getContent().getType() == 24001) {//投票
									setReaded(Act.current.getContent());
									Intent intent = new Intent(FavoriteActivity.this, OptionActActivity.class);
									startActivity(intent);
								} else if (Act.current.getContent().getType() == 24002) {//回复
									setReaded(Act.current.getContent());
									Intent intent = new Intent(FavoriteActivity.this, ReplyActActivity.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(FavoriteActivity.this, DataActActivity.class);
									startActivity(intent);
								}
							}
						}
					}
				}
			}
		});
		// Only the act tab reacts to long presses, and true is always returned so the press is
		// consumed and no tap follows it.
		favoriteList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (cur == 4) {
					final Act act = (Act) parent.getItemAtPosition(position);
					if (act != null) {
						final List<File> files = new ArrayList<>();
						// Paper acts gather files from every sub-content, other acts check their
						// single data; data with mime type 1 is skipped, and only files that exist
						// on disk are listed.
						if (act.getContent().getType() == 24003 || act.getContent().getType() == 24012) {//试卷
							List<Content> subContents = act.getContent().getContents(iApp.getEachDBManager());
							for (int j = 0; j < subContents.size(); j++) {
								if (subContents.get(j).getData().getMimeType() != 1) {
									File file = new File(iApp.getUserDataPath() + "/" + act.getCourseId() + "/actFile/" + subContents.get(j).getData().getDataId() + "." + subContents.get(j).getData().getData());
									if(file.exists()) {
										files.add(file);
									}
								}
							}
						} else {
							if (act.getContent().getData().getMimeType() != 1) {
								File file = new File(iApp.getUserDataPath() + "/" + act.getCourseId() + "/actFile/" + act.getContent().getData().getDataId() + "." + act.getContent().getData().getData());
								if(file.exists()) {
									files.add(file);
								}
							}
						}
						// The confirm dialog shows only when at least one file exists; confirming
						// deletes them, marks the act isdel 1 so a later tap offers the restore
						// dialog, and redraws the list.
						if (files.size() > 0) {
							delDialog = Utils.getDelDialog(iApp, 0, FavoriteActivity.this, new DeleteCallBack() {
								@Override
								public void onDel() {
									for (int i = 0; i < files.size(); i++) {
										File file = files.get(i);
										file.delete();
									}
									act.setIsdel(1, iApp.getEachDBManager());
									ToastUtils.showShortToast(getString(R.string.clear_succ));
									delDialog.dismiss();
									actAdapter.notifyDataSetChanged();
								}

								@Override
								public void onCancel() {
									delDialog.dismiss();
								}
							});
							delDialog.show();
						}
					}
				}
				return true;
			}
		});
	}

	/**
	 * Reads the next block of favorite acts from the local chat table on the executor and reports
	 * back through MyHandler: what 4 with arg1 holding the number of acts addPastMsg accepted, or
	 * what 5 when it accepted none. Rows come newest push_time first, 20 per block at offset
	 * actPage * 20; e.g. actPage 3 gives the limit "60,20".
	 */
	private void addPastAct() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// With the 500 ms sleep and the 1500 ms or 1000 ms delay on the result
					// message, the footer shows loading for roughly 1.5 to 2 seconds at least.
					Thread.sleep(500);
					int size = 0;
					Cursor cursor = iApp.getEachDBManager().rawQuery("chat", null, "isFavorite = ?",
							new String[]{"1"}, "push_time desc", actPage * 20 + ",20");
					try {
						while (cursor.moveToNext()) {
							boolean result = DataModule.instance.addPastMsg(new Act(cursor));
							if (result) {
								size++;
							}
						}
					} finally {
						cursor.close();
					}
					if (size > 0) {
						Message message = new Message();
						message.arg1 = size;
						message.what = 4;
						handler.sendMessageDelayed(message, 1500);
					} else {
						handler.sendEmptyMessageDelayed(5, 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							load.setText(getString(R.string.load_more));
						}
					});
				}
			}
		};
		// With no executor available nothing runs and the footer keeps its loading text.
		if (IatApplication.executorService != null)
			IatApplication.executorService.execute(runnable);
	}

	/**
	 * Requests one page of favorite courses: the page number is put in a protobuf request and
	 * packed with the code 501038 by Utils.centerToBytes. Success sets courseLoad and hands the
	 * response to MyHandler as what 1; failure sends what -1.
	 */
	private void getCourse() {
		HashMap<String, Object> params = Utils.centerToBytes(501038, StudentProto.GetFavoriteCoursesReq.newBuilder().setPage(coursePage).build().toByteArray());
		MyHttpUtils.getInstance().request(iApp, params, StudentProto.GetFavoriteCoursesRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetFavoriteCoursesRes>() {
			@Override
			public void onSuccess(StudentProto.GetFavoriteCoursesRes obj) {
				courseLoad = true;
				Message message = new Message();
				message.obj = obj;
				message.what = 1;
				handler.sendMessage(message);
			}

			@Override
			public void onFailed(int i) {
				handler.sendEmptyMessage(-1);
			}
		});
	}

	/**
	 * Appends rather than replaces, so each page adds to the courses already shown; the caller
	 * notifies the adapter.
	 */
	private void initCourse(StudentProto.GetFavoriteCoursesRes obj) {
		for (int i = 0; i < obj.getCoursesCount(); i++) {
			StudentProto.GoodCoursePb course = obj.getCourses(i);
			GoodCourse newCourse = new GoodCourse(course);
			courses.add(newCourse);
		}
	}

	/**
	 * Same flow as getCourse for questions: code 501039, the questionLoad flag and handler case 2.
	 */
	private void getQuestion() {
		HashMap<String, Object> params = Utils.centerToBytes(501039, StudentProto.GetFavoriteQuestionsReq.newBuilder().setPage(questionPage).build().toByteArray());
		MyHttpUtils.getInstance().request(iApp, params, StudentProto.GetFavoriteQuestionsRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetFavoriteQuestionsRes>() {
			@Override
			public void onSuccess(StudentProto.GetFavoriteQuestionsRes obj) {
				questionLoad = true;
				Message message = new Message();
				message.obj = obj;
				message.what = 2;
				handler.sendMessage(message);
			}

			@Override
			public void onFailed(int i) {
				handler.sendEmptyMessage(-1);
			}
		});
	}

	/**
	 * Appends the page's questions to the list the question adapter shows.
	 */
	private void initQuestion(StudentProto.GetFavoriteQuestionsRes obj) {
		for (int i = 0; i < obj.getQuestionsCount(); i++) {
			StudentProto.QuestionPb questionPb = obj.getQuestions(i);
			Question question = new Question(questionPb);
			questions.add(question);
		}
	}

	/**
	 * Same flow as getCourse for articles: code 501040, the artLoad flag and handler case 3.
	 */
	private void getArticle() {
		HashMap<String, Object> params = Utils.centerToBytes(501040, StudentProto.GetFavoriteArticlesReq.newBuilder().setPage(articlePage).build().toByteArray());
		MyHttpUtils.getInstance().request(iApp, params, StudentProto.GetFavoriteArticlesRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetFavoriteArticlesRes>() {
			@Override
			public void onSuccess(StudentProto.GetFavoriteArticlesRes obj) {
				artLoad = true;
				Message message = new Message();
				message.obj = obj;
				message.what = 3;
				handler.sendMessage(message);
			}

			@Override
			public void onFailed(int i) {
				handler.sendEmptyMessage(-1);
			}
		});
	}

	/**
	 * Appends the page's articles to the list the article adapter shows.
	 */
	private void initArticle(StudentProto.GetFavoriteArticlesRes obj) {
		for (int i = 0; i < obj.getArticlesCount(); i++) {
			StudentProto.ArticlePb articlePb = obj.getArticles(i);
			Article article = new Article(articlePb);
			articles.add(article);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each tab button restyles all four so only the chosen one has the selected background and
	 * white text, then sets cur and swaps the adapter. Courses, questions and articles fetch their
	 * first page only while their load flag is still false; the act tab only redraws what
	 * DataModule holds.
	 */
	@OnClick({R.id.img_back, R.id.course, R.id.act, R.id.question, R.id.art})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.course:
				course.setBackgroundResource(R.drawable.s_course_btn_left_c);
				course.setTextColor(0xFFFFFFFF);
				act.setBackgroundResource(R.drawable.s_course_btn_center_n);
				act.setTextColor(Color.parseColor("#00A2FF"));
				question.setBackgroundResource(R.drawable.s_course_btn_center_n);
				question.setTextColor(Color.parseColor("#00A2FF"));
				art.setBackgroundResource(R.drawable.s_course_btn_right_n);
				art.setTextColor(Color.parseColor("#00A2FF"));
				cur = 1;
				favoriteList.setAdapter(courseAdapter);
				if (!courseLoad) {
					getCourse();
				}
				courseAdapter.notifyDataSetChanged();
				break;
			case R.id.act:
				course.setBackgroundResource(R.drawable.s_course_btn_left_n);
				course.setTextColor(Color.parseColor("#00A2FF"));
				act.setBackgroundResource(R.drawable.s_course_btn_center_c);
				act.setTextColor(0xFFFFFFFF);
				question.setBackgroundResource(R.drawable.s_course_btn_center_n);
				question.setTextColor(Color.parseColor("#00A2FF"));
				art.setBackgroundResource(R.drawable.s_course_btn_right_n);
				art.setTextColor(Color.parseColor("#00A2FF"));
				cur = 4;
				favoriteList.setAdapter(actAdapter);
				actAdapter.notifyDataSetChanged();
				break;
			case R.id.question:
				course.setBackgroundResource(R.drawable.s_course_btn_left_n);
				course.setTextColor(Color.parseColor("#00A2FF"));
				act.setBackgroundResource(R.drawable.s_course_btn_center_n);
				act.setTextColor(Color.parseColor("#00A2FF"));
				question.setBackgroundResource(R.drawable.s_course_btn_center_c);
				question.setTextColor(0xFFFFFFFF);
				art.setBackgroundResource(R.drawable.s_course_btn_right_n);
				art.setTextColor(Color.parseColor("#00A2FF"));
				cur = 2;
				if (!questionLoad) {
					getQuestion();
				}
				favoriteList.setAdapter(questionAdapter);
				questionAdapter.notifyDataSetChanged();
				break;
			case R.id.art:
				course.setBackgroundResource(R.drawable.s_course_btn_left_n);
				course.setTextColor(Color.parseColor("#00A2FF"));
				act.setBackgroundResource(R.drawable.s_course_btn_center_n);
				act.setTextColor(Color.parseColor("#00A2FF"));
				question.setBackgroundResource(R.drawable.s_course_btn_center_n);
				question.setTextColor(Color.parseColor("#00A2FF"));
				art.setBackgroundResource(R.drawable.s_course_btn_right_c);
				art.setTextColor(0xFFFFFFFF);
				cur = 3;
				if (!artLoad) {
					getArticle();
				}
				favoriteList.setAdapter(articleAdapter);
				articleAdapter.notifyDataSetChanged();
				break;
		}
	}

	/**
	 * Calls setNoDown(false) on every favorite act held by DataModule, then deletes the artFile
	 * folder created in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (DataModule.instance != null) {
			List<Act> acts = DataModule.instance.getFavoriteActs(iApp.getEachDBManager());
			for (int i = 0; i < acts.size(); i++) {
				acts.get(i).setNoDown(false);
			}
		}
		File delFolder = new File(artFilePath);
		Utils.deleteDir(delFolder);
	}

	/**
	 * Downloads the content's data by its data id into the given file, with the request packed
	 * under code 200002. Both outcomes clear the down flag set by the tap handler, so the next tap
	 * checks the file size again.
	 */
	private void downFile(final File file, final Content content) {
		HashMap<String, Object> params = Utils.centerToBytes(200002,
				CommunalProto.FileDownload.newBuilder().setId(content.getData().getDataId()).build().toByteArray());
		MyHttpUtils.getInstance().downFile(iApp, params, file, new MyHttpUtils.OnCenterFileListener() {
			@Override
			public void onSuccess() {
				content.setDown(false);
			}

			@Override
			public void onFailed() {
				content.setDown(false);
			}
		});
	}

	/**
	 * Moves the read state from an even value to the next odd one: 0 to 1, 4 to 5, 6 to 7, 8 to 9,
	 * writing it through the database manager and redrawing the act list. Any other value is left
	 * as is with no redraw.
	 */
	private void setReaded(Content content) {
		if (content.getReaded() == 0) {
			content.setReaded(iApp.getEachDBManager(), 1);
			if (actAdapter != null)
				actAdapter.notifyDataSetChanged();
		} else if (content.getReaded() == 4) {
			content.setReaded(iApp.getEachDBManager(), 5);
			if (actAdapter != null)
				actAdapter.notifyDataSetChanged();
		} else if (content.getReaded() == 6) {
			content.setReaded(iApp.getEachDBManager(), 7);
			if (actAdapter != null)
				actAdapter.notifyDataSetChanged();
		} else if (content.getReaded() == 8) {
			content.setReaded(iApp.getEachDBManager(), 9);
			if (actAdapter != null)
				actAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Created in onCreate, so messages are handled on the main thread and may touch views;
	 * messages arriving after the activity is garbage-collected are dropped by the weak-reference
	 * check.
	 */
	private class MyHandler extends Handler {
		private WeakReference<FavoriteActivity> activityWeakReference;

		public MyHandler(FavoriteActivity activity) {
			activityWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FavoriteActivity activity = activityWeakReference.get();
			if (activity == null)
				return;
			switch (msg.what) {
				case 1:
					StudentProto.GetFavoriteCoursesRes courseRes = (StudentProto.GetFavoriteCoursesRes) msg.obj;
					initCourse(courseRes);
					// Fewer than 10 items marks the last page: the footer hides and the page
					// stays. A full page advances the counter and shows load more; e.g. 10 courses
					// from page 1 make coursePage 2.
					if (courseRes.getCoursesCount() < 10) {
						load.setVisibility(View.GONE);
					} else {
						coursePage++;
						load.setVisibility(View.VISIBLE);
						load.setText(getString(R.string.load_more));
					}
					courseAdapter.notifyDataSetChanged();
					break;
				case 2:
					StudentProto.GetFavoriteQuestionsRes questionsRes = (StudentProto.GetFavoriteQuestionsRes) msg.obj;
					initQuestion(questionsRes);
					if (questionsRes.getQuestionsCount() < 10) {
						load.setVisibility(View.GONE);
					} else {
						questionPage++;
						load.setVisibility(View.VISIBLE);
						load.setText(getString(R.string.load_more));
					}
					questionAdapter.notifyDataSetChanged();
					break;
				case 3:
					StudentProto.GetFavoriteArticlesRes artRes = (StudentProto.GetFavoriteArticlesRes) msg.obj;
					initArticle(artRes);
					if (artRes.getArticlesCount() < 10) {
						load.setVisibility(View.GONE);
					} else {
						articlePage++;
						load.setVisibility(View.VISIBLE);
						load.setText(getString(R.string.load_more));
					}
					articleAdapter.notifyDataSetChanged();
					break;
				// Sent by addPastAct after it added acts through addPastMsg on the worker, so here
				// only the page advances and the list redraws.
				case 4:
					actPage++;
					actAdapter.notifyDataSetChanged();
					load.setVisibility(View.VISIBLE);
					load.setText(getString(R.string.load_more));
					break;
				// No new act was accepted, so the footer hides and a toast says there is no more
				// data.
				case 5:
					actAdapter.notifyDataSetChanged();
					load.setVisibility(View.GONE);
					ToastUtils.showShortToast(getString(R.string.nomore_data));
					break;
			}
		}
	}
}
