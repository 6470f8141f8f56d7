/*
 * Runs a GLSurfaceView that draws a tree of GlNode sprites, dispatches queued touch events to them
 * on the GL thread, and loads their textures in the background. A renderer rebuilds a static
 * LayerRegistry from the root layer whenever the layer changes, then each frame uploads at most
 * one decoded texture, updates and draws the registered sprites, and asks for another frame while
 * any sprite still reports animation. Five static loader threads take textures from four static
 * queues, decode them into bitmaps and pass them through uploadQueue back to the GL thread. A
 * texture's offset field tracks its state: 0 or 1 may be loaded, 2 is queued or loading, 3 is
 * uploaded and bindable, and 4 means no bitmap was produced.
 */
package com.sydalia.ui.openGl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Process;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.cooliris.media.bi;
import com.cooliris.media.bq;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainGlView extends GLSurfaceView {
	/**
	 * Sprite lists filled by the root layer's attachTo and read by onDrawFrame, both while holding
	 * this object's lock; the single instance is static, so every view shares it.
	 */
	public static final class LayerRegistry {
		public final ArrayList<GlNode> drawSprites = new ArrayList<GlNode>();
		public final ArrayList<GlNode> topSprites = new ArrayList<GlNode>();
		public final ArrayList<GlNode> postSprites = new ArrayList<GlNode>();
		public final ArrayList<GlNode> hitSprites = new ArrayList<GlNode>();
		public final ArrayList<GlNode> removedSprites = new ArrayList<GlNode>();
	}
	
	/**
	 * Runs on the GL thread: it sets up GL state, tracks the surface size, and draws each frame.
	 */
	public final class GlRenderer implements Renderer {
		Context context;
		MainGlView view;
		
		/**
		 * Starts the five loader threads only when localLoader is null, so a later renderer reuses
		 * the running set unless releaseResources has cleared it.
		 */
		public GlRenderer(Context context, MainGlView view) {
			this.context = context;
	    	this.view = view;
	    	if (localLoader == null) {
	    		for (int i = 0; i != loaderThreads.length; ++i) {
	    			TextureLoadThread loadThread = new TextureLoadThread();
	    			if (i == 0) {
	    				streamLoaderA = loadThread;
	    			} else if (i == 1) {
	    				streamLoaderB = loadThread;
	    			}
	    			// Index 0 serves stream queue A, index 1 stream queue B, the last index (4)
	    			// the local queue, and indices 2 and 3 both wait on decodeQueue.
	    			if (i == loaderThreads.length - 1) {
	    				localLoader = loadThread;
	    			}
	    			loaderThreads[i] = loadThread;
	    			loadThread.start();
	    		}
	    	}
	    }
		
		/**
		 * Called when the GL context is created or recreated, so any GL state set here must be
		 * applied again after a context loss.
		 */
		@Override
		public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// With on-demand rendering, a frame is drawn only after requestRender, which is why
			// uploads, touches and animating sprites all call it.
			setRenderMode(RENDERMODE_WHEN_DIRTY);
	    	Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
			GLES20.glEnable(GLES20.GL_DITHER);
			GLES20.glEnable(GLES20.GL_BLEND);
			// A source factor of ONE with ONE_MINUS_SRC_ALPHA blends correctly only for colours
			// already multiplied by their alpha.
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glDepthFunc(GLES20.GL_LEQUAL);
			GLES20.glEnable(GLES20.GL_CULL_FACE);
	    	if (rootLayer != null) {
	    		rootLayer.onAttach(MainGlView.this);
	    	}
		}

		/**
		 * Maps the new surface size to the projection and touch scaling, then passes the size on
		 * to the root layer.
		 */
		@Override
		public final void onSurfaceChanged(GL10 gl, int width, int height) {
			GLES20.glViewport(0, 0, width, height);
			
			// For example, a 1280 by 720 surface gives an aspect ratio of about 1.78, which sets
			// the frustum's left and right bounds to ±1.78.
			float aspectRatio = (float) width / (float) height;
			UiUtils.touchOffsetX = aspectRatio;
			UiUtils.touchOffsetY = aspectRatio * LayoutMetrics.scaleX;
			
			GlMatrix.setFrustum(-aspectRatio, aspectRatio);
	        GlMatrix.setLookAt(0, 5.0f, 0); //相机位置视角
	    	
			GlMatrix.reset();
			
			viewWidth = width;
			viewHeight = height;
			rootLayer.resize(width, height);
	    	if (rootLayer != null) {
	    		rootLayer.setViewSize(width, height);
	    	}
		}
		
		/**
		 * Each frame runs in a fixed order: registry rebuild, one texture upload, time step, touch
		 * dispatch, then sprite update and draw.
		 */
		@Override
		public final void onDrawFrame(GL10 gl) {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			final LayerRegistry registry = renderState;
			// needsRefresh starts true and is set again by setRootLayer, so the registry is
			// rebuilt on the first frame and after each change of root layer.
			if (needsRefresh) {
				if (rootLayer != null) {
					synchronized (registry) {
						registry.drawSprites.clear();
						registry.topSprites.clear();
						registry.postSprites.clear();
						registry.hitSprites.clear();
						registry.removedSprites.clear();						
						rootLayer.attachTo(MainGlView.this, registry);
					}
				}
				needsRefresh = false;
			}
			// Clears the reference once the loader thread has ended; it is not restarted here.
			if (imageLoader != null && !imageLoader.isAlive()) {
				imageLoader = null;   
			}

			{
				BaseTexture texture = null;
				// Only one decoded texture is uploaded per frame, which keeps each frame short;
				// the loader thread's requestRender brings in the next frame.
				synchronized (uploadQueue) {
					texture = uploadQueue.removeFirst();
				}
				if (texture != null) {
					uploadTexture(texture, textureIdBuffer);
					--pendingUploads;
				}
			}
			
			long frameTime = SystemClock.uptimeMillis();
			// The step is capped at 50 ms, so the first frame (lastFrameTime still 0) or a frame
			// after a long pause advances sprites by at most 0.05 s.
			long elapsedTime = Math.min(50, frameTime - lastFrameTime);
			float frameTimeDelta = 0.001f * elapsedTime;
			MainGlView.this.frameDelta = frameTimeDelta;
			MainGlView.this.lastFrameTime = frameTime;
			
			// Only the events queued before this frame are handled.
			final int eventCount = touchEvents.size();
			int count = 0;
			MotionEvent event = null;
			do {
				synchronized (touchEvents) {
					event = touchEvents.removeFirst();
				}
				if (event != null) {
					int action = event.getAction();
					GlNode newTarget = null;
					// A press chooses the target for the whole gesture; later move, up and cancel
					// events go to that same sprite.
					if (action == MotionEvent.ACTION_DOWN) {
						float x = event.getX();
						float y = event.getY();
						final ArrayList<GlNode> hitSprites = registry.hitSprites;
						// Searches from the end of the list, so a node registered later wins over
						// an earlier one that covers the same point; the rectangle test runs first
						// and the node's own hitTest decides.
						for (int i = hitSprites.size() - 1; i >= 0; --i) {
							GlNode g = hitSprites.get(i);
							if (g != null && !g.visible) {
								float lx = g.positionX;
								float ly = g.positionY;
								if (x >= lx && y >= ly && x < (lx + g.width) && y < (ly + g.height)) {
									if (g.hitTest(x, y)) {
										newTarget = g;
										break;
									}
								}
							}
						}
						pressedSprite = newTarget;
					} else {
						newTarget = pressedSprite; 
					}
					if (newTarget != null)
						newTarget.onTouchEvent(event);
					// Ending the gesture clears the target, so stray moves that arrive before the
					// next press reach no sprite.
					if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						pressedSprite = null;
					}
					// Recycles the copy made in onTouchEvent, which this loop owns.
					event.recycle();
					++count;
				} else {
					break;
				}
			} while (event != null && count < eventCount);
			// An emptied queue skips the wake-up of threads waiting on the view.
			if (event != null) {
				synchronized (MainGlView.this) {
					MainGlView.this.notify();
				}
			}
			final ArrayList<GlNode> renderSprites = registry.drawSprites;	
			synchronized (registry) {
				boolean animating = false;
				for (int i = 0, size = renderSprites.size(); i != size; ++i) {
					GlNode drawable = renderSprites.get(i);
					// Every sprite is updated, even after one has reported animating, because |=
					// does not stop the loop.
					animating |= drawable.update(MainGlView.this, frameTimeDelta);
				}

				if (animating) {
					requestRender();
				}

				GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
				GLES20.glScissor(0, 0, getWidth(), getHeight());

				GLES20.glDisable(GLES20.GL_BLEND);
				ArrayList<GlNode> topSprites = registry.topSprites;
				// The top list runs back to front with blending off; only nodes whose visible flag
				// is false get onResume.
				for (int i = topSprites.size() - 1; i >= 0; --i) {
					GlNode drawable = topSprites.get(i);
					if (!drawable.visible) {
						drawable.onResume();
					}
				}

				GLES20.glEnable(GLES20.GL_BLEND);
				ArrayList<GlNode> postSprites = registry.postSprites;
				// The post list runs front to back with blending on, calling onDetach on nodes
				// whose visible flag is false.
				for (int i = 0, size = postSprites.size(); i != size; ++i) {
					GlNode drawable = postSprites.get(i);
					if (!drawable.visible) {
						drawable.onDetach(MainGlView.this);
					}
				}
				GLES20.glDisable(GLES20.GL_BLEND);			
			}
		}

		/**
		 * Lays out the group's cell again after its items changed; runs on the GL thread.
		 */
		public final void updateGroup(final CacheGroup group) {
			// queueEvent runs the runnable on the GL thread, so it never overlaps with
			// onDrawFrame's use of the root layer.
			queueEvent(new Runnable() {
				@Override
				public void run() {
					getRootLayer().removeItem(group);
					requestRender();
				}
			});
		}
	}
	ConfigChooser configChooser;
	public GlRenderer renderer;
	/**
	 * Static, so the lists and their lock are shared by every MainGlView instance.
	 */
	private static final LayerRegistry renderState = new LayerRegistry();	
	
	public static RingBuffer<OperationMy> operations = new RingBuffer<OperationMy>();
	public static ArrayList<CacheGroup> albums = new ArrayList<CacheGroup>();
	/**
	 * Textures whose textureUnit is neither 1 nor 100, served by loader threads 2 and 3.
	 */
	private static final RingBuffer<BaseTexture> decodeQueue = new RingBuffer<BaseTexture>();
	private static final RingBuffer<BaseTexture> localQueue = new RingBuffer<BaseTexture>();
	private static final RingBuffer<BaseTexture> streamQueueA = new RingBuffer<BaseTexture>();
	private static final RingBuffer<BaseTexture> streamQueueB = new RingBuffer<BaseTexture>();
	/**
	 * Decoded textures waiting for the GL thread, filled by the loader threads and drained one per
	 * frame in onDrawFrame.
	 */
	private static final RingBuffer<BaseTexture> uploadQueue = new RingBuffer<BaseTexture>();
	
    private static TextureLoadThread localLoader = null;
    private static TextureLoadThread streamLoaderA = null;
    private static TextureLoadThread streamLoaderB = null;
    private static final TextureLoadThread[] loaderThreads = new TextureLoadThread[5];

	public static float density = 0.0f;
	/**
	 * Texture name buffer used by uploads on the GL thread; requestLoad passes its own array
	 * instead.
	 */
	static final int[] textureIdBuffer = new int[1];
	private boolean inputPaused = false;
	/**
	 * Sprite that received the current gesture's press, or null when there is none.
	 */
	private GlNode pressedSprite = null;
	private boolean needsRefresh = true;
	private BaseGlLayer rootLayer = null;
	private int viewWidth = 0, viewHeight = 0;
	private boolean connected = false;
	/**
	 * Saved grid layout; nothing keeps one, so each size change rebuilds the grid.
	 */
	Object layoutState = null;
	Context context;
    public CameraListLoader imageLoader;
    /**
     * Counts textures put in a load queue and not yet uploaded by onDrawFrame; bindTextureIfReady
     * stops queuing ordinary textures once it reaches 8.
     */
    private int pendingUploads = 0;
    private long lastFrameTime = 0;
	private float frameDelta = 0;	
	/**
	 * Copies of touch events added on the UI thread and taken by onDrawFrame, each side holding
	 * this queue's lock.
	 */
	private final RingBuffer<MotionEvent> touchEvents = new RingBuffer<MotionEvent>();
	
	/**
	 * The context must be an Activity when density is still 0, because it is cast to read the
	 * display metrics.
	 */
	public MainGlView(Context context) {
		super(context);
		this.context = context;
		if(density == 0.0f) {
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);  
			density = metrics.density;
		}
		// GLSurfaceView requires the client version and config chooser to be set before
		// setRenderer, which starts the GL thread.
		setEGLContextClientVersion(2);
		
		// Grid cells are 96 by 72 dp; at density 2.0 that is 192 by 144 pixels, the same thumbnail
		// size decodeBitmap produces above density 1.5.
		rootLayer = new FileGridScene(context, (int) (96.0f * density), (int) (72.0f * density),
				new com.cooliris.media.y(4), this);
		
		renderer = new GlRenderer(context, this);
		configChooser = new ConfigChooser();
		setEGLConfigChooser(configChooser);
		setRenderer(renderer);
		imageLoader = new CameraListLoader(albums, this);
		imageLoader.start();
		requestRender();
	}
	
	public final FileGridScene getRootLayer() {
		return (FileGridScene) rootLayer;
	}
	
	/**
	 * Interrupting each thread and then notifying each queue's monitor makes a thread blocked in
	 * wait, or one finishing a decode, stop at its next wait or interrupt check.
	 */
	public final void releaseResources() {
        for (int i = 0; i < loaderThreads.length; ++i) {
            loaderThreads[i].interrupt();
        }   
        synchronized (decodeQueue) {
            decodeQueue.notify();
        }
        synchronized (localQueue) {
            localQueue.notify();
        }
        synchronized (streamQueueA) {
            streamQueueA.notify();
        }
        synchronized (streamQueueB) {
            streamQueueB.notify();
        }
        synchronized (uploadQueue) {
            uploadQueue.notify();
        }
        // Clearing localLoader lets the next GlRenderer constructor start a new set of loader
        // threads.
        for (int i = 0; i < loaderThreads.length; ++i) {
            loaderThreads[i] = null;
        }
        localLoader = null;
        streamLoaderA = null;
        streamLoaderB = null;
        decodeQueue.clear();
        localQueue.clear();
        streamQueueA.clear();
        streamQueueB.clear();
        uploadQueue.clear();
        touchEvents.clear();
        albums.clear();
        operations.clear();
        BaseGlLayer layer = rootLayer;
        FileGridScene.releaseResources();
    }

	/**
	 * Runs on the UI thread; the event is only queued here and handled later inside onDrawFrame.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ensure that there are not too many move events placed into the queue.
        if (touchEvents.size() <= 8 || event.getAction() != MotionEvent.ACTION_MOVE) {
            synchronized (touchEvents) {
                // The framework reuses the event passed in, so a copy is queued; with more than 8
                // events waiting, new moves are dropped, while presses, releases and cancels are
                // always kept.
                MotionEvent copy = MotionEvent.obtain(event);
                touchEvents.addLast(copy);
                requestRender();
            }
        }
        return true;
    }

    /**
     * Returns whatever the root layer's onBackKey returns.
     */
    public final boolean isLayerBusy() {
        if(((FileGridScene)rootLayer).onBackKey()) 
        	return true;
        else
        	return false;
    }
    
    /**
     * Resizes the new layer with the last surface size, which is 0 by 0 before the first
     * onSurfaceChanged.
     */
    public void setRootLayer(BaseGlLayer layer) {
    	if (rootLayer != layer) {
	        rootLayer = layer;
	        needsRefresh = true;
	        if (rootLayer != null) {
	        	rootLayer.resize(viewWidth, viewHeight);
	        }    		
    	}
    }

    /**
     * Only logs the condition.
     */
    private static void onLowMemory() {
        Log.i("MainGlView", "Handling low memory condition");
    }

    /**
     * Removes finished albums, then switches the grid to mode 0 if the first selected object was a
     * finished album.
     */
    public final void pruneAlbums() {
        // Check whether the first selected object is a finished album.
        FileGridScene mgv = (FileGridScene)rootLayer;
        boolean performExitAfterPrune = false;
        ObjectHolder selectionSet = mgv.getSelection();
        if (selectionSet != null) {
            Object obj = selectionSet.objects.size() > 0 ? selectionSet.objects.get(0) :null;
            if (obj instanceof CacheGroup) {
            	CacheGroup item = (CacheGroup)obj;
                performExitAfterPrune = item.isFinished();
            } else {
            	performExitAfterPrune = false;
            }
        }
        // Remove finished albums and release their thumbnails.
        for (int i = albums.size() - 1; i >= 0; --i) {        
        	// The loop runs from the end, so removing index i never shifts an album not yet
        	// checked.
        	CacheGroup album = albums.get(i);
            if (album.isFinished()) {
                albums.remove(i);
                for (int j = 0; j < album.size(); ++j) {
                	CacheItem mediaItem = album.getItem(j);
                    BaseTexture texture = mediaItem.thumbnail;
                    if (texture != null) {
                        texture.release();
                    }
                }
            }
        }
        for (int i = 0; i < albums.size(); ++i) {
        	CacheGroup album = albums.get(i);
            if (album.getLabel().equals("HTTP Share")) {
                break;
            }
        }
        // The finished state is read before pruning, because the album may already have been
        // removed from albums by then.
        if (performExitAfterPrune) {
        	mgv.setMode(0);
            return;
        }
    }
    
    public final void setInputPaused(boolean paused) {
        this.inputPaused = paused;
    }

    public final boolean isInputPaused() {
        return inputPaused;
    }

    /**
     * True while the device is logged in; the background shows spring then, winter otherwise.
     */
    public final boolean isDeviceConnected() {
        return connected;
    }

    public final void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Loads on the calling thread only from states 0 and 1; states 2 and above return unchanged,
     * so a texture is never loaded twice at once.
     */
    public final void requestLoad(BaseTexture texture) {
        if (texture == null) {
            return;
        }
        switch (texture.offset) {
        case 0:
            break;
        case 1:
            break;
        case 2:
            return;
        default:
            return;
        }
        // Decode and upload synchronously on the calling thread.
        final int[] textureId = new int[1];
        // The GL calls in uploadTexture need the calling thread to hold the GL context.
        texture.offset = 2;
        decodeBitmap(texture);
        uploadTexture(texture, textureId);
    }

    // This runs in UI, GL and texture decode thread contexts.
    private void decodeBitmap(BaseTexture texture) {
        // Produces texture.bitmap: a fixed-size thumbnail when the source reports isLoaded,
        // otherwise a bitmap passed through bq.a and possibly resized; an exception leaves it
        // null, which uploadTexture turns into state 4.
        Bitmap bitmap = null;
        try {
            bitmap = texture.createBitmap(this);

            if (bitmap != null) {
            	BaseTexture source = texture;
                if (source.isLoaded()) {
                	int mWidth = bitmap.getWidth();
					int mHeight = bitmap.getHeight();
                    int miniWidth; 
                    int miniHeight;
                    int width;
                    int height;
                    // Above density 1.5 the thumbnail is 192 by 144, stretched to 256 by 256;
                    // otherwise it is 96 by 72, stretched to 128 by 128; both keep the 4:3 ratio
                    // the width test below uses.
                    if(density > 1.5f) {
                      	miniHeight = 144;
                      	miniWidth = 192;
                    	width = height = 256;
                    } else {
                    	miniHeight = 72;
                    	miniWidth = 96;
                    	width = height = 128;
                    }
					Bitmap tempBmp;
					// Scale the image to fill the frame on its short side and centre it.
					if (mWidth > mHeight * 192 / 144) {
						// Wider than 4:3, such as 800 by 400 at density 2: scaledWidth =
						// 144*800/400 = 288, and drawing at x = (192-288)/2 = -48 trims 48 pixels
						// from each side.
						int scaledWidth = miniHeight * mWidth / mHeight;
						Bitmap originalImage;
						if (mHeight != miniHeight) {
							originalImage = Bitmap.createScaledBitmap(bitmap, scaledWidth, miniHeight, true);
							bitmap.recycle();
						} else {
							originalImage = bitmap;
						}
						tempBmp = Bitmap.createBitmap(miniWidth, miniHeight, Bitmap.Config.RGB_565);
						new Canvas(tempBmp).drawBitmap(originalImage, (miniWidth - scaledWidth) / 2, 0.0f, null);
						originalImage.recycle();
					} else {
						// Not wider than 4:3, such as 300 by 600 at density 2: scaledHeight =
						// 192*600/300 = 384, drawn at y = (144-384)/2 = -120, trimming 120 pixels
						// from top and bottom.
						int scaledHeight = miniWidth * mHeight / mWidth;
						Bitmap originalImage;
						if (mWidth != miniWidth) {
							originalImage = Bitmap.createScaledBitmap(bitmap, miniWidth, scaledHeight, true);
							bitmap.recycle();
						} else {
							originalImage = bitmap;
						}
						tempBmp = Bitmap.createBitmap(miniWidth, miniHeight, Bitmap.Config.RGB_565);
						new Canvas(tempBmp).drawBitmap(originalImage, 0.0f, (miniHeight - scaledHeight) / 2, null);
						originalImage.recycle();
					}
                    // The centred 4:3 thumbnail is stretched to the square texture size.
                    bitmap = Bitmap.createScaledBitmap(tempBmp, width, height, true);
                    tempBmp.recycle();
                } else {
                    // The source records the size before any resize below, so texture.width and
                    // texture.height keep the size returned by bq.a.
                    Bitmap rescaledBitmap = bq.a(bitmap, 1024);
                    if (rescaledBitmap != bitmap) {
                        bitmap.recycle();
                    }
                    bitmap = rescaledBitmap;
                    final int bitmapWidth = bitmap.getWidth();
                    final int bitmapHeight = bitmap.getHeight();
                    source.width = bitmapWidth;
                    source.height = bitmapHeight;
                    // If either dimension fails the bi.a check, both are replaced by their bi.b
                    // value halved before scaling.
                    if (!bi.a(bitmapWidth) || !bi.a(bitmapHeight)) {
                        int widthLimit = bi.b(bitmapWidth);
                        int scaledWidth = widthLimit / 2;
                        int scaledHeight = bi.b(bitmapHeight) / 2;
                        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                        bitmap.recycle();
                        bitmap = scaleBitmap;
                    }
                }
            }
            texture.bitmap = bitmap;
        } catch (Exception ex) {
            texture.bitmap = null;
        } catch (OutOfMemoryError e) {
            // On running out of memory, texture.bitmap keeps whatever value it had before this
            // call.
            Log.i("MainGlView", "Bitmap power of 2 creation fail, outofmemory");
            onLowMemory();
        }
    }
    
    /**
     * Routes a texture to a loader queue by textureUnit and wakes the thread waiting on that
     * queue.
     */
    private void enqueueTexture(BaseTexture texture, boolean immediately) {
        RingBuffer<BaseTexture> loadQueue;
        // State 2 is set before queuing, so later bindTextureIfReady calls skip this texture until
        // the upload changes its state.
        texture.offset = 2;
        if (texture.textureUnit == 1) {
            loadQueue = localQueue;
        } else if (texture.textureUnit == 100) {
            // Stream textures go to the shorter of the two stream queues; when they are the same
            // length, queue A gets it.
            if (streamQueueA.size() > streamQueueB.size()) {
                loadQueue = streamQueueB;
            } else {
                loadQueue = streamQueueA;
            }
        } else {
            loadQueue = decodeQueue;
        }
        synchronized (loadQueue) {
            // Putting a texture at the front lets it skip ahead of ordinary textures already
            // waiting in the same queue.
            if (immediately) {
                loadQueue.addFirst(texture);
            } else {
                loadQueue.addLast(texture);
            }
            loadQueue.notify();
        }
        ++pendingUploads;
    }

    /**
     * Loads synchronously, exactly like requestLoad.
     */
    public final void queueLoad(BaseTexture texture) {
        requestLoad(texture);
    }

    /**
     * Returns true only when the texture is already uploaded and is now bound; in state 0 it
     * starts a load and returns false, so the caller skips drawing it this frame.
     */
    public final boolean bindTextureIfReady(BaseTexture texture) {
        boolean textureReady = false;
        if (texture != null) {
            switch (texture.offset) {
            case 0:
                // getClass().equals matches only these exact classes, not their subclasses, which
                // take the other branches.
                if (texture.getClass().equals(ResourceTexture.class) || texture.getClass().equals(BlurredBitmapSource.class)) {
                    // These texture types are loaded immediately on this thread.
                    requestLoad(texture);
                } else if (texture instanceof TextTexture) {
                    enqueueTexture(texture, true);
                } else if (pendingUploads < 8) {
                    // Once 8 textures are pending, an ordinary texture stays in state 0 and is
                    // retried on a later call.
                    enqueueTexture(texture, false);
                }
                break;
            // State 3 is set only after a successful upload, so textureId here is a live GL
            // texture name.
            case 3:
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId);
                textureReady = true;
                break;
            default:
                break;
            }
        }
        return textureReady;
    }
    
    /**
     * Must run on the GL thread; it moves the texture from its bitmap to a GL texture and sets
     * state 3 on success, 0 on a GL error, or 4 when no bitmap was decoded.
     */
    private void uploadTexture(BaseTexture texture, int[] textureId) {
        Bitmap bitmap = texture.bitmap;
        if (bitmap != null) {
            final int bitmapWidth = texture.width;
            final int bitmapHeight = texture.height;
            GLES20.glGenTextures(1, textureId, 0);
            int lastError = GLES20.GL_NO_ERROR;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            lastError = GLES20.glGetError();
            // The bitmap is recycled even on error, since state 0 makes the next bind decode it
            // again.
            bitmap.recycle();
            if (lastError == GLES20.GL_OUT_OF_MEMORY) {
                onLowMemory();
            }

            if (lastError != GLES20.GL_NO_ERROR) {
                // Throw away this texture.
                Log.i("MainGlView", "Texture creation fail, glError " + lastError);
                texture.textureId = 0;
                texture.bitmap = null;
                texture.offset = 0;
            } else {
                texture.bitmap = null;
                texture.textureId = textureId[0];
                texture.offset = 3;

                // Request a render so the new texture gets drawn.
                requestRender();
            }
        } else {
            // State 4 matches no case in bindTextureIfReady, so such a texture is never requested
            // again.
            texture.offset = 4;
        }
    }

    // Texture decode thread.
    private final class TextureLoadThread extends Thread {
        public TextureLoadThread() {
            super("TextureLoad");   
        }

        /**
         * Chooses its queue by comparing itself with the static loader fields, which the
         * GlRenderer constructor assigns before calling start, so run always sees them.
         */
        @Override
        public final void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            BaseTexture texture = null;
            RingBuffer<BaseTexture> loadQueue;
            if (localLoader == this) {
                loadQueue = localQueue;
            } else if (streamLoaderA == this) {
                loadQueue = streamQueueA;
            } else if (streamLoaderB == this) {
                loadQueue = streamQueueB;
            } else {
                loadQueue = decodeQueue;
            }
            final RingBuffer<BaseTexture> uploadQueue = MainGlView.uploadQueue;
            try {
                while (true) {
                    synchronized (loadQueue) {
                        // The thread waits under the queue's lock until enqueueTexture adds an
                        // item and notifies; an interrupt while waiting throws and ends the
                        // thread.
                        while ((texture = loadQueue.removeFirst()) == null) {
                            loadQueue.wait();
                        }
                    }
                    // An interrupt that arrives during a decode is seen here, so the thread
                    // returns before decoding the next texture.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    // uploading is true only while this thread is decoding a texture.
                    uploading = true;
                    decodeBitmap(texture);
                    uploading = false;
                    synchronized (uploadQueue) {
                        uploadQueue.addLast(texture);
                    }
                    // Requested once the texture is queued, so the frame it wakes finds it.
                    requestRender();
                }
            } catch (InterruptedException e) {
            }
        }
        public boolean uploading;
    }

	/**
	 * Asks the grid scene to rebuild itself.
	 */
	public final void trimRootLayer() {
		FileGridScene layer = (FileGridScene) rootLayer;
		layer.requestRebuild();
	}
}
