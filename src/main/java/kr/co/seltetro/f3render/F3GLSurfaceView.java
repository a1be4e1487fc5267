/*
 * Draws through an F3Renderer on a GLSurfaceView and forwards the user's input to it. Touch, key,
 * text and lifecycle events arrive on the UI thread and are wrapped in Runnables with queueEvent,
 * so the renderer's handle* methods run on the GL thread. The static openIMEKeyboard and
 * closeIMEKeyboard post messages to a static Handler built in initView; that handler fills the
 * attached TextView with the renderer's current text, links it to the TextInputWraper and shows or
 * hides the soft keyboard. Every initView call overwrites the static mainView, textInputWraper and
 * handler, so keyboard requests reach the most recently initialized view.
 */
package kr.co.seltetro.f3render;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class F3GLSurfaceView extends GLSurfaceView {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String TAG = "F3GLSurfaceView";

	/**
	 * Set at the end of initView; the static keyboard methods reach the renderer and the Context
	 * through it, so they need a view to have been initialized first.
	 */
	private static F3GLSurfaceView mainView;
	private static TextInputWraper textInputWraper;

	private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
	private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
	
	// ===========================================================
	// Fields
	// ===========================================================

	F3Renderer mRenderer;
	
	// Input method
	private TextView mTextField;
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that runs initView.
	 */
	private static Handler handler;
	// ===========================================================
	// Constructors
	// ===========================================================

	public F3GLSurfaceView(final Context context) {
		super(context);
		initView();
	}

	public F3GLSurfaceView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	protected void initView() {
		this.setFocusableInTouchMode(true);
		// Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
		// stencil; the RGBA_8888 surface format on the next line matches this color layout.
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		this.getHolder().setFormat(PixelFormat.RGBA_8888);
		this.mRenderer = new F3Renderer();
		// GLSurfaceView requires the config chooser to be set before setRenderer, which starts the
		// GL thread.
		this.setRenderer(this.mRenderer);

		textInputWraper = new TextInputWraper(this);
		
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case  HANDLER_OPEN_IME_KEYBOARD:
					// If the field is missing or refuses focus, the request is dropped and no
					// keyboard is shown.
					if (null != mTextField && mTextField.requestFocus()) {
						// The watcher is detached while the field is cleared and refilled, so
						// these programmatic edits are not reported as typing; setOriginText
						// records the starting text before the watcher is attached again.
						mTextField.removeTextChangedListener(textInputWraper);
						mTextField.setText("");
						String text = (String) msg.obj;
						mTextField.append(text);
						textInputWraper.setOriginText(text);
						mTextField.addTextChangedListener(textInputWraper);

						InputMethodManager imm = (InputMethodManager) mainView
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(mTextField, 0);
						
						Log.d("GLSurfaceView", "showSoftInput");
					}

					break;
				case HANDLER_CLOSE_IME_KEYBOARD:
					
					if(mTextField != null) {
						mTextField.removeTextChangedListener(textInputWraper);
						InputMethodManager imm = (InputMethodManager) mainView
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mTextField.getWindowToken(),
								0);
						
						Log.d("GLSurfaceView", "HideSoftInput");
					}
					
					break;
				}
			}
		};
		
		
		mainView = this;
	}

	
	
	@Override
	public void onPause() {
		// The pause handler is queued before super.onPause pauses the GL thread.
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				F3GLSurfaceView.this.mRenderer.handleOnPause();
			}
		});

		super.onPause();
	}

	@Override
	public void onResume() {
		// super.onResume runs first so the GL thread is running again, and then the resume handler
		// is queued.
		super.onResume();

		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				F3GLSurfaceView.this.mRenderer.handleOnResume();
			}
		});
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public TextView getTextField() {
		return mTextField;
	}

	/**
	 * The editor-action listener is attached only when both the field and the wrapper exist; a
	 * null field simply detaches it from keyboard handling.
	 */
	public void setTextField(TextView mTextField) {
		this.mTextField = mTextField;

		if(this.mTextField != null && textInputWraper != null) {
			mTextField.setOnEditorActionListener(textInputWraper);
			this.requestFocus();
		}
	}

	/**
	 * Reads the renderer's text on the calling thread, without queueEvent, and hands it to the
	 * handler as msg.obj.
	 */
	public static void openIMEKeyboard() {
		Message msg = new Message();
		msg.what = HANDLER_OPEN_IME_KEYBOARD;
		msg.obj = mainView.getContentText();
		
		handler.sendMessage(msg);
	}
	
	private String getContentText() {
		return mRenderer.getContentText();
	}

	public static void closeIMEKeyboard() {
		
		Message msg = new Message();
		msg.what = HANDLER_CLOSE_IME_KEYBOARD;
		
		handler.sendMessage(msg);
	}

	/**
	 * Text edits from the input wrapper are queued so the renderer changes its text only on the GL
	 * thread.
	 */
	public void insertText(final String text) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				F3GLSurfaceView.this.mRenderer.handleInsertText(text);
			}
		});
	}

	public void deleteBackward() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				F3GLSurfaceView.this.mRenderer.handleDeleteBackward();
			}
		});
	}
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// BACK and MENU are consumed, returning true, and passed to the renderer; every other key
		// gets the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			queueEvent(new Runnable() {
				@Override
				public void run() {
					F3GLSurfaceView.this.mRenderer.handleKeyDown(keyCode);
				}
			});

			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		
		Log.d(TAG, "TouchEvent");
		// these data are used in ACTION_MOVE and ACTION_CANCEL
        final int pointerNumber = event.getPointerCount();
        final int[] ids = new int[pointerNumber];
        final float[] xs = new float[pointerNumber];
        final float[] ys = new float[pointerNumber];

        for (int i = 0; i < pointerNumber; i++) {
            ids[i] = event.getPointerId(i);
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:                 
            	queueEvent(new Runnable() {
				@Override
				public void run() {
					F3GLSurfaceView.this.mRenderer.handleActionMove(ids,xs,ys);
				}
                });
                break;
            case MotionEvent.ACTION_DOWN:
            	// ACTION_DOWN starts a gesture with a single pointer, so index 0 is the only
            	// pointer.
            	final int idDown = event.getPointerId(0);
             	final float xDown = xs[0];
             	final float yDown = ys[0];
             	
             	queueEvent(new Runnable() {
   				@Override
   				public void run() {
   					F3GLSurfaceView.this.mRenderer.handleActionDown(idDown, xDown, yDown);
   				}
            	});
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The shift yields a pointer index; the renderer is sent that pointer's id.
                final int indexPointerDown = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                final int idPointerDown = event.getPointerId(indexPointerDown);
                final float xPointerDown = event.getX(indexPointerDown);
                final float yPointerDown = event.getY(indexPointerDown);

                queueEvent(new Runnable() {
    				@Override
    				public void run() {
    					F3GLSurfaceView.this.mRenderer.handleActionDown(idPointerDown, xPointerDown, yPointerDown);
    				}
                });
                break;
            }
            case MotionEvent.ACTION_UP:
                // ACTION_UP ends a gesture when one pointer is left, which is again at index 0.
                final int idUp = event.getPointerId(0);
                final float xUp = xs[0];
                final float yUp = ys[0];
                
                queueEvent(new Runnable() {
    				@Override
    				public void run() {
    					F3GLSurfaceView.this.mRenderer.handleActionUp(idUp, xUp, yUp);
    				}
                });
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // For example, an action of 0x0106 is POINTER_UP with index 1, since 0x0106 >> 8 =
                // 1; the id at that index goes to handleActionUp.
                final int indexPointerUp = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                final int idPointerUp = event.getPointerId(indexPointerUp);
                final float xPointerUp = event.getX(indexPointerUp);
                final float yPointerUp = event.getY(indexPointerUp);

                queueEvent(new Runnable() {
    				@Override
    				public void run() {
    					F3GLSurfaceView.this.mRenderer.handleActionUp(idPointerUp, xPointerUp, yPointerUp);
    				}
                });
  
                break;
            }
            // A cancel passes all pointers captured above, so the renderer can end every active
            // touch.
            case MotionEvent.ACTION_CANCEL:
                queueEvent(new Runnable() {
    				@Override
    				public void run() {
    					F3GLSurfaceView.this.mRenderer.handleActionCancel(ids, xs, ys);
    				}
                });

                break;
        }

		if( INPUTEVENT_DEBUG )
			dumpEvent(event);
		
		// Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
		// coming to this view.
		return true;
	}
	

	/**
	 * When true, each touch event is also logged through dumpEvent.
	 */
	protected boolean INPUTEVENT_DEBUG = false;
	
	/**
	 * Logs a line such as "event ACTION_POINTER_DOWN(pid 1)[#0(pid 0)=120,340;#1(pid 1)=400,380]";
	 * the action code indexes names directly, so codes 0 through 9 have labels.
	 */
	private void dumpEvent(MotionEvent event) {
		   String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
		      "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
		   StringBuilder sb = new StringBuilder();
		   int action = event.getAction();
		   int actionCode = action & MotionEvent.ACTION_MASK;
		   sb.append("event ACTION_" ).append(names[actionCode]);
		   if (actionCode == MotionEvent.ACTION_POINTER_DOWN 
		         || actionCode == MotionEvent.ACTION_POINTER_UP) {
		      sb.append("(pid " ).append(
		      action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
		      sb.append(")" );
		   }
		   sb.append("[" );
		   for (int i = 0; i < event.getPointerCount(); i++) {
		      sb.append("#" ).append(i);
		      sb.append("(pid " ).append(event.getPointerId(i));
		      sb.append(")=" ).append((int) event.getX(i));
		      sb.append("," ).append((int) event.getY(i));
		      if (i + 1 < event.getPointerCount())
		         sb.append(";" );
		   }
		   sb.append("]" );
		   Log.d(TAG, sb.toString());
		}
}
