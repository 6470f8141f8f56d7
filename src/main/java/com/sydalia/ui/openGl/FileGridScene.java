/*
 * Shows file groups from MainGlView.albums as a zooming OpenGL grid and runs the delete, upload
 * and refresh actions on them. update keeps the static gridCells list of Fonts cells in step with
 * albums (fully or incrementally), advances fade and fly animations and scroll physics, and
 * returns whether anything is still moving. onResume, which does the drawing here, draws either
 * every group in mode 0 or the frames of the selected group in mode 1. CellSelector shares
 * gridCells and scrollState and handles touch. Action methods run network or file work on
 * background threads, post model changes to the GL thread through glView.queueEvent and post
 * feedback to the UI thread through runOnUiThread, where removeItem rebuilds or drops the affected
 * cell.
 */
package com.sydalia.ui.openGl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.cooliris.media.au;
import com.cooliris.media.bb;
import com.cooliris.media.br;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.file.FileItem;
import com.sydalia.ui.file.download.DownloadCallback;
import com.sydalia.ui.file.download.DownloadDialog;
import com.sydalia.ui.file.download.FileUploader;
import com.sydalia.ui.file.download.ProgressCallback;
import com.sydalia.ui.file.download.UploadDialog;
import com.widget.dialog.WaitingDialog;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class FileGridScene extends BaseGlLayer implements DownloadCallback, ProgressCallback {

    /**
     * Loaded once in the static block and released only by releaseResources.
     */
    public static ResourceTexture placeholderTexture;
    /**
     * Shared layout factor. update shrinks it by 0.9 until two columns fit, then once more, and
     * every grid position computed later multiplies by it.
     */
    public static float scale;
    /**
     * The four ranges are set to (-1, -1) by the constructor. applyRenderState reads visibleRange
     * and dragRange and resets changeRange.
     */
    private static final com.cooliris.media.ah visibleRange = new com.cooliris.media.ah();
    private static final com.cooliris.media.ah dragRange = new com.cooliris.media.ah();
    private static final com.cooliris.media.ah changeRange = new com.cooliris.media.ah();
    private static final com.cooliris.media.ah touchRange = new com.cooliris.media.ah();
    /**
     * Holds 128 objects preallocated in the static block. applyRenderState borrows two per call
     * and hands them back in a finally block, so the pool does not run dry when an exception is
     * thrown.
     */
    private static final bb<br> vectorPool;
    private static final bb<br> matrixPool;
    private static final ArrayList<au> itemBuffer = new ArrayList<au>();
    private static final au[] itemArray = new au[64];
    private static final br endPosition = new br();
    private static br startPosition = new br();
    private static final com.cooliris.media.aj defaultState = new com.cooliris.media.y(1);
    private static final com.cooliris.media.o renderStorage = new com.cooliris.media.o();
    /**
     * applyRenderState indexes this array at twelve times a range offset.
     */
    private static final com.cooliris.media.n[] cellArray = new com.cooliris.media.n[1152];
    /**
     * Static, so each new instance refills it in the constructor before passing it to
     * gridRenderer.
     */
    private static final com.cooliris.media.p[] slotArray = new com.cooliris.media.p[96];
    /**
     * One cell per non-empty group. It is static, so every instance, the static methods and the
     * CellSelector built in the constructor all see the same list. cellSelector.selectedIndex is
     * an index into it.
     */
    public static final ArrayList<Fonts> gridCells = new ArrayList<Fonts>();
    private static final com.cooliris.media.aq inputStateA = new com.cooliris.media.aq();
    private static final com.cooliris.media.aq inputStateB = new com.cooliris.media.aq();
    private static ArrayList<au> sceneItems;

    ResourceTexture folderIcon;
    ResourceTexture greenFrame;
    ResourceTexture blueFrame;
    ResourceTexture greyFrame;
    ResourceTexture greenBar;
    ResourceTexture greenBarGlow;
    ResourceTexture blueBarGlow;
    /**
     * Values 0 and 1 choose the drawing and update paths. configureTransition also accepts 2 and
     * 3, and setMode skips the render request for 2.
     */
    private int mode;
    UploadDialog progressDialog;
    private float scrollVelocity;
    private boolean updating;
    private boolean syncing;
    private int pendingIndex;
    private float idleTime;
    private boolean pendingReset;
    /**
     * Cleared by showDialog, set when the user cancels progressDialog, and reported to the
     * uploader through isCancelled.
     */
    boolean dialogCancelled;
    DownloadDialog uploadDialog;
    boolean uploadPaused;
    WideQuad modelState;
    RenderCommand renderState;
    InputState inputState;
    /**
     * Normalized offsets from update, equal to the right and bottom edge of the centred quad.
     * onResume adds them to every translation.
     */
    float originX;
    float originY;
    ResourceTexture checkOffTexture;
    ResourceTexture checkOnTexture;
    ResourceTexture stackFrame;
    ResourceTexture goldStackFrame;
    ResourceTexture overlayTexture;
    ResourceTexture wifiIcon;
    ResourceTexture cameraIcon;
    TextTexture debugState = new TextTexture("TEST", TextTexture.TextStyle.defaultStyle);
    ArrayList<QuadMesh> tasks = new ArrayList<QuadMesh>();
    /**
     * First and last frame indexes of the selected group that overlap the visible window. update
     * sets it each frame in mode 1 and onResume reads it to skip drawing off-screen frames.
     */
    com.cooliris.media.ah hitRange = new com.cooliris.media.ah();
    /**
     * Built lazily by the first update that knows the surface size. That same pass fixes scale and
     * the cell sizes.
     */
    TexturedQuad quadMesh = null;
    RoundedButtonMesh gridBackground = null;
    LayoutMetrics overlayLayout = null;
    /**
     * Shared with CellSelector, which feeds fling speed and offset. update turns these into
     * scrollOffset.
     */
    ScrollState scrollState;
    /**
     * Set by requestRebuild and by setViewSize. When set, the next update that knows the surface
     * size replaces every cell instead of syncing incrementally.
     */
    boolean needsRebuild;
    private float dragStartX;
    private float dragStartY;
    private boolean selectionPending;
    private float zoomLevel;
    private float zoomTarget;
    private float zoomStep;
    private float scrollDelta;
    private boolean animating;
    private int viewWidth;
    private int viewHeight;
    SeasonFadeLayer touchHandler;
    Context context;
    MainGlView glView;
    private final com.cooliris.media.aj sceneState;
    private final com.cooliris.media.s viewport;
    private final com.cooliris.media.v projection;
    private final com.cooliris.media.u gridRenderer;
    private final CellSelector cellSelector;
    private CacheActionPanel sceneController;
    private final com.cooliris.media.t matrixStack;

    // Sorts file infos by name, descending
    public final class NameComparator implements Comparator {

        @Override
        public final int compare(Object arg0, Object arg1) {
            FileInfo c1 = (FileInfo)arg0;
            FileInfo c2 = (FileInfo)arg1;

            // A larger name returns -1, so it sorts first. The refresh handler uses this to order
            // the merged server listing.
            return c1.name.compareTo(c2.name) > 0 ? -1 : 1;
        }
    }

    /**
     * Fills both pools with fresh objects before wrapping them, so later borrows never return null
     * slots.
     */
    static
    {
        placeholderTexture = new ResourceTexture(R.drawable.string_effect);
        scale = 1.0F;
        br[] vectors = new br[128];
        for(int i = 0; i < vectors.length; i++)
            vectors[i] = new br();
        br[] matrices = new br[128];
        for(int i = 0; i < matrices.length; i++)
            matrices[i] = new br();
        vectorPool = new bb<br>(vectors);
        matrixPool = new bb<br>(matrices);
    }

    /**
     * True only in mode 1 with a valid selection whose group reports isRemote.
     */
    public final boolean isSelectedEditable() {
    	if (mode != 1)
    		return false;
    	int i = cellSelector.selectedIndex;
    	if(i >= 0 && i < gridCells.size())
    	{
	    	if(gridCells.get(i).getGroup().isRemote())
	    		return true;
	    	else
	    		return false;
    	}
    	else
    		return false;
    }


    public final CellSelector getCellSelector()
    {
    	return cellSelector;
    }

    public final CacheActionPanel getSceneController()
    {
    	return sceneController;
    }

    @Override
    public final void attachTo(MainGlView glView, MainGlView.LayerRegistry viewRange)
    {
        touchHandler.attachTo(glView, viewRange);
        viewRange.drawSprites.add(this);
        viewRange.topSprites.add(this);
        viewRange.removedSprites.add(this);
        viewRange.hitSprites.add(this);
        sceneController.attachTo(glView, viewRange);
    }

    @Override
    protected final void onLayout() {
        sceneController.onSizeChanged(surfaceWidth, surfaceHeight);
        idleTime = 0.0F;
        if (glView != null)
        	glView.requestRender();
    }

    /**
     * getModeIndex returns the same field.
     */
    public final int getMode()
    {
        return mode;
    }

    public final int getModeIndex()
    {
        return mode;
    }

    /**
     * Returns null when there is no valid selection. Otherwise the holder gets the group followed
     * by its grid index, with a -1 marker first only when the holder already held two or more
     * objects.
     */
    public final ObjectHolder getSelection()
    {
    	int i = cellSelector.selectedIndex;
    	ObjectHolder objectholderresult = null;
    	if (i != -1 && i < gridCells.size())
    	{
    		Fonts Fonts1 = gridCells.get(i);
    		objectholderresult = new ObjectHolder();
    		CacheGroup c1 = Fonts1.getGroup();

    		if(objectholderresult.objects.size() / 2 != 0)
    		      objectholderresult.objects.add(Integer.valueOf(-1));
	       	objectholderresult.objects.add(c1);
	       	objectholderresult.objects.add(i);
       }
    	return objectholderresult;
    }

    public final float getScrollOffset()
    {
        return scrollState.scrollOffset;
    }

    /**
     * Leaves the current mode's animation state ready for the new mode and resets all scroll
     * fields, so a switch never keeps a stale offset or fling.
     */
    public final void setMode(int i)
    {
        if(mode == i)
            return;
        boolean action_processed = false;
        ScrollState scrollstate = scrollState;
        scrollstate.flinging = false;
        scrollstate.elapsed = 0.0F;
        scrollstate.offset = 0.0F;
        scrollstate.scrollOffset = 0.0F;
        if(mode == 0)
        {
            // Leaving the overview hides every cell and marks it fadingIn, so the next return to
            // mode 0 restarts the fade from the start.
            for(int j = 0; j < gridCells.size(); j++)
            {
                ArrayList<Fonts.Cell> cellList;
                int k;
                cellList = gridCells.get(j).cells;
                k = 0;
                while(k < cellList.size())
                {
                    Fonts.Cell cell = cellList.get(k);
                    cell.fadingIn = true;
                    cell.visible = false;
                    cell.delay = 0.0F;
                    k++;
                }
            }

            int l = cellSelector.selectedIndex;
            if(l < gridCells.size() && l >= 0)
            {
                Fonts Fonts1 = gridCells.get(l);
                sceneController.header.setTitle(Fonts1.getTitle());
                // Only the group labelled wifiImagesLabel swaps the refresh button for the account
                // button.
                if(!Fonts1.getGroup().getLabel().equals(WifiFileListLoader.wifiImagesLabel))
                     action_processed = false;
                else
                	action_processed = true;
            }
        } else
        if(mode == 1)
        {
            int i1 = cellSelector.selectedIndex;
            if(i1 < gridCells.size() && i1 >= 0)
            {
                Fonts Fonts2 = gridCells.get(i1);

                // Leaving the selected view resets each frame's animation. Locked frames keep
                // their state.
                if((Fonts2.kind == Fonts.KIND_FILE) || (Fonts2.kind == Fonts.KIND_DEVICE))
                {
                    ArrayList<Fonts.Frame> frameList1 = Fonts2.frames;

                    int frameCount = frameList1.size();
                    for(int j = 0; j < frameCount; j++)
                    {
                        Fonts.Frame frame = frameList1.get(j);
                        frame.active = false;
                        if(frame.state != Fonts.STATE_LOCKED)
                            frame.state = Fonts.STATE_IDLE;
                        frame.progress = 0.0F;
                    }

                }
            }
            // Going back to the overview from a file or device group makes each cell fly from
            // where its frame was drawn back to its grid spot.
            if(i == 0)
            {
                if(i1 < gridCells.size())
                {
                    if(i1 >= 0)
                    {
                        Fonts Fonts3 = gridCells.get(i1);
                        sceneController.header.clear();
                        if(Fonts3.kind != Fonts.KIND_FOLDER)
                        {
                            ArrayList<Fonts.Frame> frameList2 = Fonts3.frames;
                            ArrayList<Fonts.Cell> cellList1 = Fonts3.cells;

                            for(int k1 = 0; k1 < cellList1.size(); k1++)
                            {
                                Fonts.Frame frame1 = k1 < frameList2.size() ? frameList2.get(k1) : null;
                                Fonts.Cell cell1 = cellList1.get(k1);
                                if(k1 < frameList2.size())
                                {
                                    cell1.startX = frame1.fromX;
                                    cell1.startY = frame1.fromY;
                                    cell1.useStart = true;
                                    // f33 and f35 are the pixel distance from the frame's position
                                    // to the cell's target, matching the target onResume computes
                                    // when the group is not stretched.
                                    float f33 = Fonts3.originX + Fonts3.width / 2.0F + cell1.baseX - Fonts.cellWidth * MainGlView.density / 2.0F - cell1.startX;
                                    float f35 = Fonts3.originY + Fonts3.height / 2.0F - cell1.baseY - Fonts.cellHeight * MainGlView.density / 2.0F - cell1.startY;
                                    // The duration grows with distance. For example, a 300 by 400
                                    // distance (500) with cellWidth 86.4 and density 1 gives 500 *
                                    // 2e-05 * 86.4, about 0.86, in the same units as update's
                                    // delta.
                                    cell1.duration = (float)Math.sqrt(f33 * f33 + f35 * f35) * 2e-05F * Fonts.cellWidth / MainGlView.density;
                                }
                                cell1.fadingIn = false;
                                cell1.progress = 0.0F;
                                cell1.visible = false;
                                // The delay is also added to the cell's z in onResume, lifting
                                // flying cells slightly above the rest.
                                cell1.delay = 0.07F;
                            }
                        }
                        action_processed = false;
                    } else
                    {
                        sceneController.header.clear();
                        action_processed = false;
                    }
                } else
                {
                    sceneController.header.clear();
                    action_processed = false;
                }
            } else
            {
                action_processed = false;
            }
        }

        // The two buttons are switched together, so exactly one of them is visible after each mode
        // change.
        if(!action_processed)
        {
           sceneController.refreshButton.setVisible(true);
           sceneController.accountButton.setVisible(false);
        }
        else
        {
           sceneController.refreshButton.setVisible(false);
           sceneController.accountButton.setVisible(true);
        }
        mode = i;
        if(mode != 2)
            glView.requestRender();
    }

    /**
     * Sets the layout parameters for mode i and re-anchors the view. The previous parameters are
     * first copied into defaultState so that applyRenderState can compare the old layout with the
     * new one. sceneState must be a y instance or the cast throws.
     */
    @SuppressLint("WrongCall") public final void configureTransition(int i)
    {
        int k = mode;
        com.cooliris.media.y y1 = (com.cooliris.media.y)sceneState;
        com.cooliris.media.y y2 = (com.cooliris.media.y)defaultState;
        y2.a = y1.a;
        y2.b = y1.b;
        y2.c = y1.c;
        byte byte0;
        float f11;
        float aspect = 1.0F;
        int j;
        // j is the column count, 4 or 3 depending on how the viewport compares. Modes 0 and 3 use
        // one fewer.
        if(viewport.q >= viewport.p)
            byte0 = 4;
        else
            byte0 = 3;
        j = byte0;
        zoomLevel = 1.0F;
        // aspect only ever widens the spacing. A ratio below 1 leaves it at 1. For example, with
        // density 2 and ratio 1.5, case 0 sets b to 200 and c to (int)(2 * 70 * 1.5) = 210.
        f11 = viewport.u / viewport.t;
        if(!(f11 < 1.0F))
            aspect = f11;
        switch(i)
        {
        case 0:
            scrollVelocity = 0.0F;
            clearPendingReset();
            y1.a = j - 1;
            y1.b = (int)(100F * MainGlView.density);
            y1.c = (int)(MainGlView.density * 70F * aspect);
            if(selectionPending)
            {
            	selectionPending = false;
            }
            break;

        case 1:
        {
            scrollDelta = 0.0F;
            y1.a = j;
            y1.b = (int)(MainGlView.density * 10F);
            y1.c = (int)(MainGlView.density * 10F);
            if(mode == 0)
            	selectionPending = true;
            break;
        }

        case 2:
            y1.a = 1;
            y1.b = (int)(MainGlView.density * 40F);
            y1.c = (int)(MainGlView.density * 40F);
            break;

        case 3:
        {
            scrollVelocity = 0.0F;
            clearPendingReset();
            y1.a = j - 1;
            y1.b = (int)(100F * MainGlView.density);
            y1.c = (int)(MainGlView.density * 70F * aspect);
            break;
        }
        }
        mode = i;
        // While updating is set, the new parameters are stored but the view is not re-anchored.
        if(!updating)
            applyRenderState(y2);
        // Mode 2 leaves the viewport where it is.
        if(i != 2)
        {
            viewport.a(0.0F);
            viewport.a();
        }
    }

    /**
     * Matches by identity, not equality, so a different group with the same label counts as
     * absent.
     */
    private static boolean hasCell(CacheGroup group) {
        for(int i = 0; i < gridCells.size(); i++)
        {
            if(gridCells.get(i).getGroup() == group)
                return true;
        }
        return false;
    }

    public void clearPendingReset() {
    	pendingReset = false;
    }

    /**
     * Runs once per frame on the GL thread. It returns true while any cell or frame is animating,
     * is still waiting for its first draw, or the selected group is flinging.
     */
    @Override
	public final boolean update(MainGlView glView, float delta)
    {
        // Shader handles are rebuilt here, before drawing, when marked dirty, which happens under
        // a live context.
        if(ShaderHandles.dirty)
        {
            ShaderHandles.init(glView.getContext());
            ShaderHandles.dirty = false;
        }
        // Sizes the cells for this surface. Worked example: width 360 and density 1 start at f10 =
        // 192, where floor(1.875) = 1 column. One shrink gives 172.8 and floor(2.08) = 2, so the
        // loop stops with scale 0.9. The extra step then gives scale 0.81 and cellWidth 96 * 0.81
        // = 77.76.
        if(quadMesh == null && surfaceWidth != 0.0F && surfaceHeight != 0.0F)
        {
            float f10 = 192.0F * MainGlView.density;
            scale = 1.0F;
            Fonts.cellHeight = 72.0F;
            Fonts.cellWidth = 96.0F;
            viewHeight = (int)(MainGlView.density * Fonts.cellHeight);
            while((float)Math.floor((double)surfaceWidth / (double)f10) < 2.0F)
            {
                scale = 0.9F * scale;
                f10 = 0.9F * f10;
                viewHeight = (int)(0.9F * (float)viewHeight);
                Fonts.cellHeight = 0.9F * Fonts.cellHeight;
                Fonts.cellWidth = 0.9F * Fonts.cellWidth;
            }
            scale = 0.9F * scale;
            viewHeight = (int)(0.9F * (float)viewHeight);
            Fonts.cellHeight = 0.9F * Fonts.cellHeight;
            Fonts.cellWidth = 0.9F * Fonts.cellWidth;
            quadMesh = new TexturedQuad();
            TexturedQuad quad = quadMesh;
            float quadWidth = Fonts.cellWidth * MainGlView.density;
            float quadHeight = Fonts.cellHeight * MainGlView.density;
            float sw = surfaceWidth;
            float sh = surfaceHeight;
            // Two triangles with three xyz floats per vertex, covering a cell-sized rectangle
            // centred on the surface.
            quad.vertexCount = 6;
            float halfWidth = sw / 2.0F;
            float halfHeight = sh / 2.0F;
            float halfQuadWidth = quadWidth / 2.0F;
            float halfQuadHeight = quadHeight / 2.0F;
            float left = UiUtils.toNormalizedCoordinate(halfWidth - halfQuadWidth, sw);
            float top = UiUtils.toNormalizedCoordinate(halfHeight - halfQuadHeight, sh);
            float right = UiUtils.toNormalizedCoordinate(halfQuadWidth + halfWidth, sw);
            float bottom = UiUtils.toNormalizedCoordinate(halfQuadHeight + halfHeight, sh);
            float x0 = UiUtils.touchOffsetX * left * LayoutMetrics.scaleX;
            float x1 = right * UiUtils.touchOffsetX * LayoutMetrics.scaleX;
            float y0 = -1.0F * LayoutMetrics.scaleX * top;
            float y1 = bottom * (-1.0F * LayoutMetrics.scaleX);
            float[] vertices = {x0, y0, 0.0F, x0, y1, 0.0F, x1, y1, 0.0F, x1, y1, 0.0F, x1, y0, 0.0F, x0, y0,
                    0.0F};
            // Four bytes per float in native byte order, as GL expects from direct buffers.
            // Rewinding to position 0 lets the draw read from the first vertex.
            ByteBuffer vertexBytes = ByteBuffer.allocateDirect(vertices.length << 2);
            vertexBytes.order(ByteOrder.nativeOrder());
            quad.vertexBuffer = vertexBytes.asFloatBuffer();
            quad.vertexBuffer.put(vertices);
            ((Buffer) quad.vertexBuffer).position(0);
            // Texture coordinates in the same vertex order as above.
            float[] texCoords = {0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F};
            ByteBuffer texCoordBytes = ByteBuffer.allocateDirect(texCoords.length << 2);
            texCoordBytes.order(ByteOrder.nativeOrder());
            quad.texCoordBuffer = texCoordBytes.asFloatBuffer();
            quad.texCoordBuffer.put(texCoords);
            ((Buffer) quad.texCoordBuffer).position(0);
            // The same values as x1 and y1. onResume adds them to every per-cell translation.
            originX = UiUtils.touchOffsetX * LayoutMetrics.scaleX * UiUtils.toNormalizedCoordinate(surfaceWidth / 2.0F + (Fonts.cellWidth * MainGlView.density) / 2.0F, surfaceWidth);
            originY = -1F * LayoutMetrics.scaleX * UiUtils.toNormalizedCoordinate(surfaceHeight / 2.0F + (Fonts.cellHeight * MainGlView.density) / 2.0F, surfaceHeight);
        }
        // Built once, using the final cell size from the block above.
        if(gridBackground == null && surfaceWidth != 0.0F && surfaceHeight != 0.0F)
        {
            gridBackground = new RoundedButtonMesh();
            gridBackground.buildGeometry(Fonts.cellWidth * MainGlView.density, Fonts.cellHeight * MainGlView.density, surfaceWidth, surfaceHeight);
        }
        // Incremental path: only appends new groups or drops cells whose group has gone from
        // albums.
        if(!needsRebuild)
        {
            ArrayList<CacheGroup> groups = MainGlView.albums;
            if(gridCells.size() != groups.size())
            {
                int start;
                int count;
                if(gridCells.size() < groups.size())
                {
                    // Layout in pixels: f18 margin, f19 cell width, f20 cell height, f21 row
                    // pitch, f22 column count and f23 horizontal gap. With density 1, scale 0.81
                    // and width 360: f19 = 155.52, 2 columns, gap (360 - 311.04) / 3 = 16.32.
                    float f18 = 20.0F * MainGlView.density * scale;
                    float f19 = 192.0F * MainGlView.density * scale;
                    float f20 = 108.0F * MainGlView.density * scale;
                    float f21 = f20 + f18;
                    float f22 = (float)Math.floor((double)surfaceWidth / (double)f19);
                    float f23 = (surfaceWidth - f22 * f19) / (1.0F + f22);
                    int i1 = (int)f22;
                    // Every group is checked, since an empty group has no cell and so the
                    // cell count alone does not tell which groups are new.
                    start = 0;
                    count = groups.size();
                    while(start < count)
                    {
                        // The grid slot comes from the group's index in albums. Index 3 with 2
                        // columns gives column 1, row 1, so x = 2 * 16.32 + 155.52 = 188.16.
                        int j1 = start % i1;
                        int k1 = start / i1;
                        Fonts Fonts3 = new Fonts();
                        CacheGroup CacheGroup3 = groups.get(start);
                        // Groups with no items, and groups that have a cell, get no new grid cell.
                        // The kind is taken from the group's first item only.
                        if(CacheGroup3.size() > 0 && !hasCell(CacheGroup3))
                        {
                            CacheItem CacheItem2 = CacheGroup3.getItem(0);

                            // Types 2 and 101 make a folder, types 0 and 1 a file and type 200 a
                            // device. Any other type leaves the kind Fonts starts with.
                            if((CacheItem2.type != 2) && (CacheItem2.type != 101))
                            {
                                if(CacheItem2.type == 0)
                                	Fonts3.kind = Fonts.KIND_FILE;
                                else if(CacheItem2.type == 1)
                                	Fonts3.kind = Fonts.KIND_FILE;
                                else if(CacheItem2.type == 200)
                                	Fonts3.kind = Fonts.KIND_DEVICE;
                            } else
                            {
                                Fonts3.kind = Fonts.KIND_FOLDER;
                            }
                            Fonts3.setGroup(CacheGroup3);
                            Fonts3.setLayout((float)(j1 + 1) * f23 + (float)j1 * f19, (float)(k1 + 1) * f23 + (float)k1 * f21 + f18, f19, f20, f18);//note：设置x,y坐标
                            gridCells.add(Fonts3);
                            Fonts3.buildCells();
                        }
                        start++;
                    }
                } else
                if(gridCells.size() > groups.size())
                {
                    // Walks backwards so removing the current index does not shift cells that have
                    // not been checked yet. Each dropped cell is released.
                    for(start = gridCells.size() - 1; start >= 0; start--)
                    {
                        Fonts Fonts2 = gridCells.get(start);
                        CacheGroup c2 = Fonts2.getGroup();
                        count = groups.size();
                        boolean flag2 = false;
                        for(int i2 = 0; i2 < count; i2++)
                        {
                            if(c2 != groups.get(i2))
                                continue;
                            flag2 = true;
                            break;
                        }

                        if(!flag2)
                        {
                            gridCells.remove(start);
                            Fonts2.release();
                        }
                    }

                }
            }
        } else
        if(surfaceWidth != 0.0F && surfaceHeight != 0.0F)
        {
            ArrayList<CacheGroup> uploadCaches = MainGlView.albums;
            needsRebuild = false;
            float f13 = 20.0F * MainGlView.density * scale;
            float cellWidth = 192.0F * MainGlView.density * scale;
            float cellHeight = 108.0F * MainGlView.density * scale;
            float f17 = (float)Math.floor((double)surfaceWidth / (double)cellWidth);
            float f16 = cellHeight + f13;
            float f18 = (surfaceWidth - f17 * cellWidth) / (1.0F + f17);
            int i = (int)f17;
            // The list is emptied before rebuilding, so CellSelector sees only the new cells.
            gridCells.clear();
            for(int j = 0; j < uploadCaches.size(); j++)
            {
                int k = j % i;
                int l = j / i;
                Fonts Fonts1 = new Fonts();
                CacheGroup CacheGroup2 = uploadCaches.get(j);
                if(CacheGroup2.size() > 0)
                {
                    CacheItem CacheItem1 = CacheGroup2.getItem(0);

                    if((CacheItem1.type != 2) && (CacheItem1.type != 101))
                    {
                        if(CacheItem1.type == 0)
                        	Fonts1.kind = Fonts.KIND_FILE;
                        else if(CacheItem1.type == 1)
                        	Fonts1.kind = Fonts.KIND_FILE;
                        else if(CacheItem1.type == 200)
                        	Fonts1.kind = Fonts.KIND_DEVICE;
                    } else
                    {
                        Fonts1.kind = Fonts.KIND_FOLDER;
                    }

                    Fonts1.setGroup(CacheGroup2);
                    Fonts1.setLayout((float)(k + 1) * f18 + (float)k * cellWidth, (float)(l + 1) * f18 + (float)l * f16 + f13, cellWidth, cellHeight, f13);//note：设置index的坐标
                    gridCells.add(Fonts1);
                    Fonts1.buildCells();
                }
            }
        }
        boolean bDirty = false;
        if(mode != 0)
        {
	        if(mode != 1)
	            bDirty = false;
	        else
	        {
	            // Only a file or device group in mode 1 animates frames. A folder is only laid out
	            // again.
	            int j2 = cellSelector.selectedIndex;
	            if(j2 < gridCells.size())
	            {
	                Fonts Fonts4 = gridCells.get(j2);
	                if((Fonts4.kind == Fonts.KIND_FILE) || (Fonts4.kind == Fonts.KIND_DEVICE))
	                {
	                    Fonts4.layoutFrames(surfaceWidth);
	                    hitRange.a(-1, -1);
	                    // Turns scrollOffset into the visible pixel window. For example, offset -2
	                    // with a view height of 800 gives [160, 960], and frames overlapping it
	                    // form hitRange.
	                    float f34 = -1F * scrollState.scrollOffset * (float)glView.getHeight() / 10F;
	                    float f36 = f34 + (float)glView.getHeight();
	                    ArrayList<Fonts.Frame> frameList3 = Fonts4.frames;
	                    int size = frameList3.size();
	                    for(int j4 = 0; j4 < size; j4++)
	                    {
	                        Fonts.Frame frame4 = frameList3.get(j4);
	                        float f37 = frame4.fromY + Fonts.cellHeight * MainGlView.density;
	                        // The first overlapping frame opens the range. While b is unset, a
	                        // later frame outside the window ends the range at the frame before it
	                        // and stops the loop. An overlapping frame that is also the last one
	                        // closes the range on itself.
	                        if(hitRange.a == -1)
	                        {
	                            if(!rangesOverlap(f34, f36, frame4.fromY, f37))
	                                continue;
	                            hitRange.a = j4;
	                        }
	                        if(hitRange.b == -1)
	                            if(!rangesOverlap(f34, f36, frame4.fromY, f37))
	                            {
	                                hitRange.b = j4 - 1;
	                                break;
	                            }
	                        else
	                            if(j4 == size - 1)
	                                hitRange.b = j4;
	                        // Active frames advance by delta. A frame whose progress is still 0
	                        // has not been drawn yet, so it also asks for another frame.
	                        if(frame4.active)
	                        {
	                            frame4.progress += delta;
	                            bDirty = true;
	                            continue;
	                        }
	                        if(frame4.progress == 0.0F)
	                            bDirty = true;
	                    }
	                } else
	                if(Fonts4.kind == Fonts.KIND_FOLDER)
	                    Fonts4.layoutFolder();
	            }
	        }
        } else
        {
	        bDirty = false;
	        for(int j3 = 0; j3 < gridCells.size(); j3++)
	        {
	            ArrayList<Fonts.Cell> cellList = gridCells.get(j3).cells;
	            // Same rule for the overview cells: fading cells advance and undrawn cells keep
	            // the loop going.
	            for(int k3 = cellList.size() - 1; k3 >= 0; k3--)
	            {
	                Fonts.Cell cell3 = cellList.get(k3);
	                if(cell3.fadingIn)
	                {
	                    cell3.progress += delta;
	                    bDirty = true;
	                    continue;
	                }
	                if(cell3.progress == 0.0F)
	                    bDirty = true;
	            }

	        }
        }



        // Scroll physics runs only with a valid selection.
        if(cellSelector.selectedIndex < gridCells.size() && cellSelector.selectedIndex != -1)
        {
           boolean flag4;
           if(scrollState.flinging)
           {
               ScrollState scrollState = this.scrollState;
               // elapsed is clamped to duration, which is how the completion check below detects
               // the end of the fling.
               scrollState.elapsed = scrollState.elapsed + delta;
               if(scrollState.elapsed > scrollState.duration)
               {
                   scrollState.elapsed = scrollState.duration;
               }
               flag4 = true;
           } else
           {
               flag4 = false;
           }
           bDirty |= flag4;
           float f2;
           if(scrollState.settled)
           {
               f2 = scrollState.settleTarget;
           } else
           {
              ScrollState ScrollState2 = scrollState;
              f2 = 0.0F;
              if(ScrollState2.flinging)
              {
                  // The displacement is f3 / 4 * (d^2 - (e - d)^2). It starts at 0 and peaks at e
                  // = d. With speed 1000, height 800 and d = 1, f3 = 12.5, giving 2.34 at e = 0.5
                  // and 3.125 at the end.
                  float f3 = ScrollState2.speed * 10F / ScrollState2.height;
                  float f5 = ScrollState2.elapsed - ScrollState2.duration;
                  f2 = f3 / 2.0F * -1.0F * (f5 * f5 - ScrollState2.duration * ScrollState2.duration) / 2.0F;
              }
              // When the fling ends, its displacement is folded into the resting offset and the
              // step is reset, so the position does not jump.
              if(ScrollState2.duration == ScrollState2.elapsed)
              {
                 ScrollState2.flinging = false;
                 ScrollState2.offset = f2 + ScrollState2.offset;
                 f2 = 0.0F;
              }
              ScrollState2.step = f2;
              f2 += scrollState.offset;
              // Offsets above zero snap back to the top.
              if(f2 > 0.0F)
              {
                 f2 = 0.0F;
                 scrollState.snapBack();
                 scrollState.offset = 0.0F;
              }
              // -1 means the group sets no lower limit. Otherwise scrolling past it snaps back to
              // the limit.
              float f7 = gridCells.get(cellSelector.selectedIndex).getScrollLimit(glView);
              if(f7 != -1F && f2 < f7)
              {
                  scrollState.snapBack();
                  scrollState.offset = f7;
                  f2 = f7;
              }
           }
           scrollState.scrollOffset = f2;
           // The camera follows the final offset.
           GlMatrix.setLookAt(f2, 5.0F, f2);
        }
        cellSelector.update(delta);
        return bDirty;
    }

	/**
	 * Creates the state objects and textures that need the GL view. It runs before anything is
	 * drawn with them.
	 */
	@Override
    public final void onAttach(MainGlView glView)
    {
        touchHandler.onAttach(glView);
        modelState = new WideQuad();
        renderState = new RenderCommand();
        inputState = new InputState();
        overlayTexture = new ResourceTexture(R.drawable.videooverlay);
        wifiIcon = new ResourceTexture(R.drawable.wifi_state0_small_new);
        cameraIcon = new ResourceTexture(R.drawable.icon_camera_small);
        folderIcon = new ResourceTexture(R.drawable.icon_folder_small);
        stackFrame = new ResourceTexture(R.drawable.stack_frame);
        goldStackFrame = new ResourceTexture(R.drawable.stack_frame_gold);
        greenFrame = new ResourceTexture(R.drawable.yue_pu_128_green);
        blueFrame = new ResourceTexture(R.drawable.yue_pu_128_blue);
        greyFrame = new ResourceTexture(R.drawable.yue_pu_128g);
        greenBar = new ResourceTexture(R.drawable.green_tiaofu);
        blueBarGlow = new ResourceTexture(R.drawable.blue_tiaofu);
        greenBarGlow = new ResourceTexture(R.drawable.green_tiaofu_g);
        blueBarGlow = new ResourceTexture(R.drawable.blue_tiaofu_g);
        checkOffTexture = new ResourceTexture(R.drawable.grid_check_off);
        checkOnTexture = new ResourceTexture(R.drawable.grid_check_on);

    }

    /**
     * The stored height is what update divides fling speed by. Re-running configureTransition for
     * the current mode re-anchors the layout to the new size.
     */
    @Override
	public final void setViewSize(int i, int j)
    {
        ScrollState scrollState1 = scrollState;
        scrollState1.width = i;
        scrollState1.height = j;
        configureTransition(mode);
        if(glView.layoutState==null)
            needsRebuild = true;
    }

    /**
     * Closed intervals, so touching ends count as overlap. For example, [0, 100] and [100, 150]
     * overlap.
     */
    private static boolean rangesOverlap(float f, float f1, float f2, float f3)
    {
        return f2 > f1 || f3 < f ? false : true;
    }

    @Override
	public final void onResume()
    {
        // Draws the overview. File and device cells with a ready thumbnail are drawn, the same
        // kinds update lays out frames for.
        if(mode == 0)
        {
            for(int m = 0; m < gridCells.size(); m++)
            {
                Fonts Fonts1 = gridCells.get(m);
                if(Fonts1.kind == Fonts.KIND_FOLDER)
                      continue;
                ArrayList<Fonts.Cell> cellList1 = Fonts1.cells;
                for(int i2 = cellList1.size() - 1; i2 >= 0; i2--)
                {
                    Fonts.Cell cell = cellList1.get(i2);

                    // A cell is drawn only once its thumbnail texture binds. Until then its
                    // progress stays at 0 and update keeps requesting frames.
                    if(glView.bindTextureIfReady(cell.item.thumbnail))
                    {
                        cell.visible = true;
                        float f2;
                        // Flying cells use the distance-based duration from setMode. Fading cells
                        // use their full duration.
                        if(cell.useStart)
                            f2 = cell.duration;
                        else
                            f2 = cell.fullDuration;
                        // The first draw starts the animation. Once progress reaches the duration
                        // it is clamped there and the cell stops animating.
                        if(cell.progress == 0.0F)
                            cell.fadingIn = true;
                        if(cell.progress >= f2)
                        {
                            cell.progress = f2;
                            cell.fadingIn = false;
                        }
                        GlMatrix.push();
                        // f4 is the animation fraction from 0 to 1 that blends start and target
                        // below.
                        float f4 = cell.progress / f2;
                        float f5 = cell.baseX;
                        float f6 = cell.baseY;
                        // A stretched group spreads its cells. For example, baseX 10 with a width
                        // ratio of 1.5 becomes 10 + 10 * 0.4 * 1.5 = 16.
                        if(Fonts1.stretchX || Fonts1.stretchY)
                        {
                            float f8 = Fonts1.currentWidth / Fonts1.baseWidth;
                            f5 = (float)(f5 + cell.baseX * 0.4 * f8);
                            f6 = (float)(f8 * (cell.baseY * 0.4) + f6);
                        }
                        // The target centres the cell on the group's box, offset by its base
                        // position. y is flipped because baseY grows upward.
                        float targetX = f5 + (Fonts1.originX + Fonts1.width / 2.0F) - Fonts.cellWidth * MainGlView.density / 2.0F;
                        float targetY = Fonts1.originY + Fonts1.height / 2.0F - f6 - Fonts.cellHeight * MainGlView.density / 2.0F;
                        float x = targetX * f4 + cell.startX * (1.0F - f4);
                        float y = targetY * f4 + cell.startY * (1.0F - f4);
                        float f10 = UiUtils.touchOffsetY * UiUtils.toNormalizedCoordinate(x, surfaceWidth);
                        float f9 = LayoutMetrics.scaleY * UiUtils.toNormalizedCoordinate(y, surfaceHeight);
                        float z;
                        // Fading cells sink from hoverOffset to their base depth. For example,
                        // hoverOffset 1 at f4 = 0.25 gives 0.75 + baseZ + delay. Flying cells stay
                        // at base depth plus delay.
                        if(cell.useStart)
                            z = cell.baseZ + cell.delay;
                        else
                            z = Fonts.hoverOffset - f4 * Fonts.hoverOffset + cell.baseZ + cell.delay;
                        GlMatrix.translate(this.originX + f10, f9 + this.originY, z);
                        GlMatrix.rotateZ(cell.rotation);

                        quadMesh.draw();
                        GlMatrix.pop();
                    }
                }

            }
            return;
        }
        if(mode == 1)
        {
            int k1 = cellSelector.selectedIndex;
            if(k1 < gridCells.size() && k1 != -1)
            {
                Fonts Fonts2 = gridCells.get(k1);
                if((Fonts2.kind == Fonts.KIND_FILE) || (Fonts2.kind == Fonts.KIND_DEVICE))
                {
                    ArrayList<Fonts.Frame> frameList = Fonts2.frames;
                    int l1 = frameList.size();
                    for(int i = 0; i < l1; i++)
                    {
                        // The window is applied only when hitRange spans more than one index. When
                        // a equals b, including the unset (-1, -1), every frame is drawn.
                        if(hitRange.b - hitRange.a != 0)
                        {
                            if(i < hitRange.a)
                                continue;
                            // Frames are in window order, so the first frame past b ends the draw.
                            if(i > hitRange.b)
                                return;
                        }
                        Fonts.Frame frame = frameList.get(i);

                        CacheItem c3 = frame.item;
                        if(glView.bindTextureIfReady(c3.thumbnail))
                        {
                            // Locked frames keep their state even when drawn.
                            if(frame.state != Fonts.STATE_LOCKED)
                            {
                                frame.state = Fonts.STATE_ACTIVE;
                            }
                            if(frame.progress == 0.0F)
                                frame.active = true;

                            if(frame.progress >= frame.duration)
                            {

                                frame.progress = frame.duration;
                                frame.active = false;
                            }
                            GlMatrix.push();
                            // Frames move from startX/startY to fromX/fromY. Depth blends from toZ
                            // to deltaZ, so at f17 = 0.5 it is half of each.
                            float f17 = frame.progress / frame.duration;
                            float f18 = frame.fromX * f17 + frame.startX * (1.0F - f17);
                            float f19 = frame.fromY * f17 + frame.startY * (1.0F - f17);
                            float f20 = frame.deltaZ * f17;
                            float f21 = (1.0F - f17) * frame.toZ + f20;
                            float f22 = UiUtils.toNormalizedCoordinate(f18, surfaceWidth) * UiUtils.touchOffsetY;
                            float f23 = UiUtils.toNormalizedCoordinate(f19, surfaceHeight) * LayoutMetrics.scaleY;
                            GlMatrix.translate(f22 + this.originX, f23 + this.originY, f21);
                            if(frame.scaled)
                                GlMatrix.scale(1.1F, 1.1F);

                            quadMesh.draw();
                            GlMatrix.pop();
                        }
                    }

                }
            }
        }
    }

	@Override
    public final void onDetach(MainGlView glView)
    {
    }

    /**
     * Re-anchors the view after a layout change. It runs only when not already syncing and when
     * the position check passes. The anchor item is the middle of dragRange, for example 7 for (4,
     * 10), unless pendingIndex overrides it.
     */
    private synchronized void applyRenderState(com.cooliris.media.aj Command)
    {
        if(!syncing && startPosition.d(endPosition))
        {
            idleTime = 0.0F;
            syncing = true;
            com.cooliris.media.aj endCommand = sceneState;
            if(Command == null)
                Command = defaultState;
            com.cooliris.media.s viewport = this.viewport;
            int l1 = (dragRange.a + dragRange.b) / 2;
            if(pendingIndex != -1)
                l1 = pendingIndex;
            int j2 = viewport.r_2;
            int k2 = viewport.s;
            bb<br> vectors = vectorPool;
            br endVector = vectors.a();
            br beginingVector = vectors.a();
            try
            {
                endVector.a(0.0F, 0.0F, 0.0F);
                // A -1 anchor (both ends unset, since (-1 + -1) / 2 is -1) stores a zero end
                // position.
                if(l1 == -1|| l1 == -1)
                {
                    endPosition.a(endVector);
                } else
                {
                    // The anchor's position is computed under both the new and the old layout for
                    // the same viewport values. The b and c parts of the result are cleared before
                    // it is stored.
                    endCommand.a(l1, k2, j2, endVector);
                    Command.a(l1, k2, j2, beginingVector);
                    beginingVector.c(startPosition);
                    endVector.c(beginingVector);
                    endVector.b = 0.0F;
                    endVector.c = 0.0F;
                    endPosition.a(endVector);
                }
            }
            finally
            {
                vectors.a(endVector);
                vectors.a(beginingVector);
            }
            // Only an anchor inside visibleRange has a slot to notify. The slot index is its
            // offset times 12.
            int j3 = l1 - visibleRange.a;
            com.cooliris.media.n viewSlot;
            if(j3 >= 0 && l1 <= visibleRange.b)
            {
                viewSlot = cellArray[j3 * 12];
            } else
            {
                viewSlot = null;
            }
            if(viewSlot != null)
                viewSlot.j();
            // Copying the new parameters into Command makes the next call compare against this
            // layout. pendingIndex is consumed here.
            pendingIndex = -1;
            ((com.cooliris.media.y)Command).a = ((com.cooliris.media.y)endCommand).a;
            ((com.cooliris.media.y)Command).b = ((com.cooliris.media.y)endCommand).b;
            ((com.cooliris.media.y)Command).c = ((com.cooliris.media.y)endCommand).c;
            changeRange.a = -1;
            changeRange.b = -1;
            if(glView != null)
            	glView.requestRender();
            syncing = false;
        }
    }


    /**
     * Selects every item index of the selected group, 0 to size - 1, and shows the new count. It
     * only acts in mode 1.
     */
    public final void selectAll()
    {
        if(mode == 1)
        {
            int i = cellSelector.selectedIndex;
            if(i != -1 && i < gridCells.size())
            {
                Fonts Fonts2 = gridCells.get(i);
                ArrayList<Integer> intList = Fonts2.selection;
                intList.clear();
                for(int j = 0; j < Fonts2.getGroup().size(); j++)
                {
                    intList.add(Integer.valueOf(j));
                }
                Fonts2.setSelected(true, intList);
                updateSelectionCount(intList.size());
            }
        }
    }

    public final void deselectAll()
    {
        if(mode == 1)
        {
            int i = cellSelector.selectedIndex;
            if(i != -1 && i < gridCells.size())
            {
                Fonts Fonts2 = gridCells.get(i);
                ArrayList<Integer> intList = Fonts2.selection;
                // A second deselect with nothing selected leaves selection mode in the controller.
                if(intList.isEmpty())
                {
                    sceneController.cancelSelection();
                } else
                {
                    Fonts2.setSelected(false, intList);
                    intList.clear();
                    updateSelectionCount(intList.size());
                }
            }
        }
    }

    /**
     * Deletes the selected items of the selected group. A remote group is deleted through the
     * server on a worker thread. A local group deletes files on the GL thread.
     */
    public final void deleteSelected()
    {
    	if(cellSelector.selectedIndex >= 0 && cellSelector.selectedIndex < gridCells.size())
    	{
    			final Fonts b = gridCells.get(cellSelector.selectedIndex);

              	if(b.getGroup().isRemote())
              	{
              		((Activity)context).runOnUiThread(new Runnable(){

          				@Override
          				public void run() {
          					WaitingDialog.showWaiting(context).show();
          				}});

    		  		new Thread(new Runnable() {
            		    @Override
            		    public void run() {
            		        // selection holds indexes into the group's items. It is read from the
            		        // worker thread while the GL thread may also touch the group.
            		        final ArrayList<Integer> truesels = b.selection;
	    		        	final ArrayList<CacheItem> gSceneItems = b.getGroup().getItems();
	            		    String url = "";
	            		    if(UiUtils.serverMode == UiUtils.ServerMode.prod_LTE)
	            		    {
	            		    	url = MainActivity.getServerUrl() + "wxml/sd_del.xml";
	            		    }
	            		    else
	            		    	url = MainActivity.getServerUrl() + "sd_del.xml";
	            		        boolean all_done = true;
	            		        final ArrayList<Integer> deleted = new ArrayList<Integer>();
	    		        		if(b.kind == Fonts.KIND_FILE)
	    		        		{
	                                // Requests run from the last selection to the first and stop
	                                // at the first failure. Items already deleted stay recorded.
	                                for(int k = truesels.size() - 1; k >= 0; k--)
	                                {
	                                    int l = truesels.get(k).intValue();
	                                    final FileItem item = gSceneItems.get(l).fileItem;
	                                    boolean done = true;
	                                    // An item without fileItem sends no request and counts as
	                                    // done, but it is not recorded as deleted.
	                                    if(item != null)
	                                    {
	                                    	FileInfo targetInfo = (FileInfo)item.target;
	                        		        HttpResponse response = null;
	                        		        try {
	                        		            HttpPost request = UiUtils.createHttpPost(url);
	                        		            List <NameValuePair> params = new ArrayList <NameValuePair>();
	                        		            params.add(new BasicNameValuePair("path1", targetInfo.path));
	                        		            params.add(new BasicNameValuePair("file1", targetInfo.name));
	                        		            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
	                        		            response = (new DefaultHttpClient()).execute(request);
	                        		            if (response.getStatusLine().getStatusCode() == 200) {
	                        		            	String rep = EntityUtils.toString(response.getEntity());
	                        		            	// A request succeeds only with status 200 and a body
	                        		            	// containing the success marker. Any exception
	                        		            	// counts as a failure.
	                        		            	if(rep.indexOf("<del>1</del>") != -1)
	                        		            	{
	                        		            		deleted.add(l);
	                        		            		done = true;
	                        		            	}
	                        		            	else
	                        		            		done = false;
	                        		            }
	                        		            else
	                        		            	done = false;
	                        		        } catch (Exception e) {
	                        		        	done = false;
	                        		            e.printStackTrace();
	                        		        }
	                                    }
	                                    if(!done)
	                                    {
	                                    	all_done = false;
	                                    	break;
	                                    }
	                                }
	                            }

	    		        		final boolean deletedall = all_done;
	                            // Model changes run on the GL thread. Indexes are removed in
	                            // recorded order, last selection first, so removals do not shift
	                            // items that are still to be removed only if the selection is
	                            // ascending.
	                            glView.queueEvent(new Runnable(){

									@Override
	                        		public void run() {
					        			ArrayList<CacheItem> lgSceneItems = b.getGroup().getItems();
					        			for(int i = 0 ;i < deleted.size();i++)
					        			{
					        				int l = deleted.get(i);
					                        CacheItem c3 = lgSceneItems.get(l);

					                        c3.thumbnail.release();
					                        lgSceneItems.remove(l);

					                        String s;
					    					if(c3.type != 100 && c3.type != 101) {
					    						s = (new File(c3.path)).getName();
					    					} else {
					    						FileItem c1 = c3.fileItem;
					    						if(c1 != null)
					    							s = c1.getName2();
					    						else
					    							s = null;
					    					}
					    					Log.d("DELETE", s);
					        			}
					        			// removeItem then rebuilds the group's cell, or drops it
					        			// if the group is now empty.
					        			b.getGroup().update();
	                                    b.selection.clear();
	        				            getSceneController().setMode(0);
	        				            removeItem(b.getGroup());
	                        		    glView.requestRender();
	                        		}});

	            		        // The toast is posted independently of the GL task above, so it
	            		        // can appear before the grid changes.
	            		        if(deletedall)
	                            {
	            		        	((Activity)context).runOnUiThread(new Runnable(){
	                    				@Override
	                    				public void run() {
	                    					WaitingDialog.dismissWaiting();
	                    					Toast.makeText(context, R.string.toast_operate_success, Toast.LENGTH_SHORT).show();
	                    				}});
	                            }
	                            else
	                            {
	                            	((Activity)context).runOnUiThread(new Runnable(){
	                    				@Override
	                    				public void run() {
	                    					WaitingDialog.dismissWaiting();
	                    					Toast.makeText(context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
	                    				}});
	                            }
          		            }

            		}).start();

              	}
              	else
              	{
              		// The local path runs entirely on the GL thread. It stops at the first file
              		// that fails to delete, keeping that one and every earlier selection.
              		glView.queueEvent(new Runnable(){

						@Override
						public void run() {
				        	final ArrayList<Integer> truesels = b.selection;
			    		   	final ArrayList<CacheItem> gSceneItems = b.getGroup().getItems();
				        	boolean actionProcessed = true;
				        	if(b.kind == Fonts.KIND_FILE)
				        	{
				        		for(int k = truesels.size() - 1; k >= 0; k--)
								{
								    int l = truesels.get(k).intValue();
								    final CacheItem c = gSceneItems.get(l);
								    final File path = new File(c.path);
								    actionProcessed = path.delete();
								    if(!actionProcessed)
								    	break;
								    else
								    {
									    // Each deleted item also leaves the selection, so the
									    // failure point is the last entry left before clear.
									    c.thumbnail.release();
									    gSceneItems.remove(l);
									    truesels.remove(k);
								    }
								}
				        	}

				        	b.getGroup().update();
		                    truesels.clear();
				            getSceneController().setMode(0);
				            removeItem(b.getGroup());

				            final boolean processed = actionProcessed;
				            if(processed)
					        {
					        	((Activity)context).runOnUiThread(new Runnable(){
		                    				@Override
		                    				public void run() {
		                    					Toast.makeText(context, R.string.toast_operate_success, Toast.LENGTH_SHORT).show();
		                    				}});
					        }
					        else
					        {
					        	((Activity)context).runOnUiThread(new Runnable(){
		                    				@Override
		                    				public void run() {
		                    					Toast.makeText(context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
		                    				}});
					        }

						}});
              	}
        }
    }

    private void updateSelectionCount(int i)
    {
        sceneController.setSelectedCount(i);
    }

    @Override
	public final boolean onTouchEvent(MotionEvent event)
    {
    	return cellSelector.onTouchEvent(event);
    }

    /**
     * If the controller is in selection mode, this only leaves it and clears the selection,
     * keeping the selected group open. Otherwise it returns to the overview.
     */
    public final void exitSelectionMode()
    {
        if(sceneController.getMode() == 1)
        {
            sceneController.setMode(0);
            int i = cellSelector.selectedIndex;
            if(i != -1 && i < gridCells.size())
            {
                Fonts Fonts2 = gridCells.get(i);
                ArrayList<Integer> intList = Fonts2.selection;
                if(!intList.isEmpty())
                {
                    Fonts2.setSelected(false, intList);
                    intList.clear();
                }
            }
        } else
        {
            setMode(0);
        }
        glView.requestRender();
    }

	/**
	 * In mode 1 the exit is queued onto the GL thread and false is returned. True is returned only
	 * in mode 0.
	 */
	public final boolean onBackKey()
    {
    	boolean ret = false;
       if(mode == 1)
        {
            glView.queueEvent(new Runnable() {

                @Override
                public void run() {
                	exitSelectionMode();
                }
            });
        } else
        if(mode == 0)
            ret = true;
        return ret;
    }

    public final void requestRebuild()
    {
        needsRebuild = true;
    }

    /**
     * Static, so it affects every instance. Cells are dropped from the list without being released
     * here.
     */
    public static void releaseResources()
    {
        placeholderTexture.release();
        gridCells.clear();
    }

    /**
     * Places each cell by its list index, so after removals the remaining cells close up. The
     * display width stands in until the surface has a size. With 2 columns, index 3 is column 1,
     * row 1.
     */
    public final void relayoutCells()
    {
    	 if(surfaceWidth == 0)
    		 surfaceWidth = context.getResources().getDisplayMetrics().widthPixels;
         float spaceX = 20.0F * MainGlView.density * scale;
         float cellWidth = 192.0F * MainGlView.density * scale;
         float cellHeight = 108.0F * MainGlView.density * scale;
         float spaceY = cellHeight + spaceX;
         float f17 = (float)Math.floor((double)surfaceWidth / (double)cellWidth);
         float f18 = (surfaceWidth - f17 * cellWidth) / (1.0F + f17);
         int i = (int)f17;
         for(int j = 0; j < gridCells.size(); j++)
         {
             int k = j % i;
             int l = j / i;
             Fonts Fonts2 = gridCells.get(j);

             Fonts2.setLayout((float)(k + 1) * f18 + (float)k * cellWidth, (float)(l + 1) * f18 + (float)l * spaceY, cellWidth, cellHeight, spaceX);//note:修改cell的坐标
             Fonts2.buildCells();
         }
    }

    /**
     * Old groups lose their cell and their albums entry and are then released. New non-empty
     * groups are appended without a position; relayoutCells places them.
     */
    public final void updateItems(ArrayList<CacheGroup> oldItems, ArrayList<CacheGroup> newItems)
    {
    	ArrayList<CacheGroup> groups = MainGlView.albums;
        if(oldItems != null)
        {
        	for(int i = oldItems.size() - 1; i >= 0; i--)
            {
                CacheGroup c3 = oldItems.get(i);
                for(int j2 = 0; j2 < gridCells.size(); j2++)
                {
                    Fonts Fonts4 = gridCells.get(j2);
                    if(Fonts4.getGroup() != c3)
                        continue;
                    // Only a match on the exact removed index clears the selection and returns to
                    // the overview.
                    gridCells.remove(j2);
                    Fonts4.release();
                    if(cellSelector.selectedIndex == j2)
                    {
                        cellSelector.selectedIndex = -1;
                        setMode(0);
                    }
                    break;
                }

                // The group also leaves albums and is released, so callers must not use it
                // afterwards.
                for(int k2 = 0; k2 < groups.size(); k2++)
                {
                    if(groups.get(k2) != c3)
                        continue;
                    groups.remove(k2);
                    break;
                }

                c3.release();
            }

        }
        if(newItems != null)
        {
	        for(int j1 = 0; j1 < newItems.size(); j1++)
	        {
	            CacheGroup c2 = newItems.get(j1);
	            Fonts Fonts3 = new Fonts();
	            // Empty new groups are skipped. A group already in albums is not added twice
	            // there, but it still gets a new cell.
	            if(c2.size() <= 0)
	                continue;
	            if(groups.contains(c2) == false)
	                groups.add(c2);

	            CacheItem c3 = c2.getItem(0);

	            if((c3.type != 2) && (c3.type != 101))
                {
                    if(c3.type == 0)
                    	Fonts3.kind = Fonts.KIND_FILE;
                    else if(c3.type == 1)
                    	Fonts3.kind = Fonts.KIND_FILE;
                    else if(c3.type == 200)
                    	Fonts3.kind = Fonts.KIND_DEVICE;
                } else
                {
                    Fonts3.kind = Fonts.KIND_FOLDER;
                }
	            Fonts3.setGroup(c2);
	            gridCells.add(Fonts3);
	            Fonts3.buildCells();
	        }
        }

     }

    /**
     * Uploads the selected items of the selected group to the device and moves the uploaded copies
     * into the own group. It needs a connected device and a set server URL, otherwise it shows a
     * tip toast.
     */
    public final void uploadSelected()
    {
    	boolean connected = glView.isDeviceConnected();

    	if(connected && !MainActivity.isServerUrlUnset())
    	{
	        if(mode == 1)
	        {
	            int i = cellSelector.selectedIndex;
	            if(i >= 0 && i < gridCells.size())
	            {
	            	final Fonts h = gridCells.get(i);
	            	((Activity)context).runOnUiThread(new Runnable(){

	    				@Override
	    				public void run() {
	    					showDialog("");
	    	                showStatus(0, context.getString(R.string.info_please_wait));
	    				}});

		            final String s = "/" + WifiFileListLoader.wifiPhotosFolder + "/";
		            final ArrayList<String> pathlist = new ArrayList<String>();
		            final ArrayList<String> namelist = new ArrayList<String>();
		            final ArrayList<Integer> indexes = new ArrayList<Integer>();
		            final ArrayList<Integer> positions = new ArrayList<Integer>();
		            final ArrayList<CacheItem> gSceneItems = h.getGroup().getItems();

		            // Paths and indexes are collected from the last selection to the first.
		            // uploadFilesTracked fills pathlist and indexes with what it handled.
		            for(int j = h.selection.size() - 1; j >= 0; j--)
		            {
		            	final Integer l = h.selection.get(j);
		            	final CacheItem image = gSceneItems.get(l.intValue());
		            	namelist.add(image.path);
		            	positions.add(l);
		            }

		            new Thread(new Runnable() {

		                @Override
		                public void run() {

		                	// A missing photos folder reports failure (-1). An unfinished previous
		                	// upload reports code 3 and uploads nothing.
		                	if(!WifiFileListLoader.ensurePhotosFolder())
		                	{
		                		setProgress(-1);
		                	}
		                	else
			                {
			                  if(!WifiFileListLoader.isUploadFinished())
			                	  setProgress(3);
			                  else
			                  {
			                	  String p = MainActivity.getServerUrl();
			                	  // Drops the last character of the server URL before appending
			                	  // the port and path.
			                	  p = p.substring(0,p.length()-1);
			                	  FileUploader.uploadFilesTracked(p + ":61726/upload",namelist,s,FileGridScene.this,pathlist,positions,indexes);
			                	  glView.queueEvent(new Runnable(){

									@Override
									public void run() {

					                	 CacheGroup g = getOwnItem();

					                	 // Items are removed in the order the uploader returned
					                	 // their indexes.
					                	 for(int j = 0 ;j < indexes.size();j++)
							         	 {
							         		 int l = indexes.get(j);
							          		 gSceneItems.get(l).thumbnail.release();
							          		 gSceneItems.remove(l);
							         	 }

							          	 String camePath = "/" + WifiFileListLoader.wifiPhotosFolder + "/";
					                	 for(int j = pathlist.size() - 1; j >= 0; j--)
					                	 {
					                		 String uploadedPath = pathlist.get(j);
							          		 File upsuccess = new File(uploadedPath);
							          		 // g is null when the device has disconnected, and
							          		 // then no item is added. Each uploaded file gets a
							          		 // thumbnail cached from a scaled bitmap, is inserted
							          		 // as an HTTP item, and its local copy is deleted.
							          		 if(upsuccess.exists() && g != null)
							          		 {
							          			 CacheItem cameitem = new CacheItem();
						          		         FileInfo finfo = new FileInfo();
						          	         	 finfo.length = upsuccess.length();
						          	        	 finfo.path = camePath;
						          	        	 finfo.name = upsuccess.getName();
						          	        	 Bitmap scalebitmap = CachedImageSource.decodeScaledBitmap(uploadedPath);
						          	        	 CachedImageSource.cacheBitmap(scalebitmap,finfo);
						          	        	 FileItem photoitem = new FileItem(FileItem.FileType.HTTP_FILE,finfo);
						          	        	 cameitem.type = 100;
						          	        	 cameitem.thumbnail = new CachedImageSource(photoitem);
						                		 cameitem.thumbnail.markLoaded();
						          	        	 cameitem.thumbnail.setBitmap(scalebitmap);
										         cameitem.thumbnail.loadProgress = 100;
									         	 cameitem.fileItem = photoitem;
									         	 g.insertItem(cameitem);
									         	 upsuccess.delete();
							          		 }
							         	 }
					                	 h.getGroup().update();
					                	 if(g != null)
					                	     g.update();

							             h.selection.clear();
							             getSceneController().setMode(0);
							             // Both groups are rebuilt or dropped by removeItem. This
							             // is also how an own group created by getOwnItem gets its
							             // first cell.
							             removeItem(h.getGroup());
							             if(g != null)
							                 removeItem(g);
					        		     glView.requestRender();
									}});

			                  }
		                	}
		                }
		            }).start();
	        }
	    }
    	}
    	else
    	{
    		((Activity)context).runOnUiThread(new Runnable(){

				@Override
				public void run() {
					Toast.makeText(context, R.string.tip_upload_device_not_ok, Toast.LENGTH_SHORT).show();
				}});
    	}
    }

    /**
     * Brings a group's cell in line with the group. An empty group loses its cell and albums entry
     * and the grid closes up. A non-empty group rebuilds its cells and its labels or frames. An
     * unknown group is added.
     */
    public final void removeItem(CacheGroup group)
    {
        boolean found = false;
        for(int i = 0; i < gridCells.size(); i++)
        {
            Fonts cell = gridCells.get(i);
            if(cell.getGroup() != group)
                continue;
            found = true;
            // An empty group removes its cell and its albums entry. The remaining cells are then
            // laid out again.
            if(group.size() == 0)
            {
                cell.release();
                gridCells.remove(i);
                MainGlView.albums.remove(group);
                relayoutCells();
                // Compared after removal, so only a cell that was itself selected clears the
                // selection.
                if(i == cellSelector.selectedIndex)
                {
                    cellSelector.selectedIndex = -1;
                    setMode(0);
                }
            }
            else
            {
                cell.releaseCells();
                cell.cells.clear();
                cell.buildCells();
                // Kinds other than file, including devices, are laid out as folders here.
                if(cell.kind != Fonts.KIND_FILE)
                {
                    for(int j = 0; j < cell.labels.size(); j++)
                    {
                        Fonts.Label label = cell.labels.get(j);
                        if(label.texture != null)
                            label.texture.release();
                    }
                    if(cell.labels != null)
                        cell.labels.clear();
                    cell.layoutFolder();
                }
                else
                {
                    if(cell.frames != null)
                    {
                        for(int j = 0; j < cell.frames.size(); j++)
                        {
                            Fonts.Frame frame = cell.frames.get(j);
                            if(frame.preview != null)
                                frame.preview.release();
                        }
                        cell.frames.clear();
                    }
                    cell.layoutFrames(surfaceWidth);
                }
            }
            break;
        }
        // updateItems skips empty groups, so an unknown empty group adds nothing.
        if(!found)
        {
            ArrayList<CacheGroup> list = new ArrayList<CacheGroup>();
            list.add(group);
            updateItems(null, list);
            relayoutCells();
        }
    }

    /**
     * Called by the uploader's thread. Every dialog update is posted to the UI thread.
     */
    @Override
	public final void showMessage(final int position, final String path)
    {
        ((Activity)context).runOnUiThread(new Runnable(){
            @Override
			public void run() {
            	uploadDialog.updateProgress(position, path);
            }});
    }

    @Override
	public final void setFileName(final String path)
    {
    	((Activity)context).runOnUiThread(new Runnable(){
            @Override
			public void run() {
            	uploadDialog.titleView.setText(path);
            }});
    }

    @Override
	public final void setTitle(final String path)
    {
    	((Activity)context).runOnUiThread(new Runnable(){
            @Override
			public void run() {
            	progressDialog.titleView.setText(path);
            }});
    }

    @Override
	public final void updateProgress(int j, int k)
    {
    }

    /**
     * Codes: 0 shows success, -1 failure and 1 cancelled. The dialog is dismissed and reset for
     * any code.
     */
    @Override
	public final void setStatus(final int path)
    {
        ((Activity)context).runOnUiThread(new Runnable(){
            @Override
			public void run() {
            	uploadDialog.dismiss();
            	uploadDialog.updateProgress(0,"");
            	if(path == 0)
            	{
            		Toast.makeText(context, R.string.toast_operate_success, Toast.LENGTH_SHORT).show();
            	}
            	else if(path == -1)
                {
            		Toast.makeText(context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
                }
            	else if(path == 1)
                {
            		Toast.makeText(context, R.string.toast_operation_cancelled, Toast.LENGTH_SHORT).show();
                }
            }});
    }

	/**
	 * The uploader polls this to pause or stop.
	 */
	@Override
	public final boolean isCancelled2() {
		return uploadPaused;
	}

    /**
     * The dialog is created once and reused. The cancel flag is cleared first so that a previous
     * cancel does not stop the new run.
     */
    public final void showDialog(final String path)
    {
    	dialogCancelled = false;
    	((Activity)context).runOnUiThread(new Runnable(){

            @Override
			public void run() {
            	if(progressDialog == null)
            	{
                    progressDialog = new UploadDialog(context);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
							public void onCancel(DialogInterface paramDialogInterface)
                            {
                            	dialogCancelled = true;
                            }
                        });
            	}

                progressDialog.showTitle(path);
                progressDialog.show();
            }});
    }

    @Override
	public final void showStatus(final int path, final String status)
    {
    	((Activity)context).runOnUiThread(new Runnable(){
            @Override
			public void run() {
            	progressDialog.updateProgress(path, status);
            }});
    }

    /**
     * Codes 0, -1 and 1 as in setStatus. 2 and 3 show the two photo messages. Any other code only
     * dismisses the dialog.
     */
    @Override
	public final void setProgress(final int path)
    {
        ((Activity)context).runOnUiThread(new Runnable(){
            @Override
			public void run() {
            	progressDialog.dismiss();
            	progressDialog.updateProgress(0,"");
            	if(path == 0)
            	{
            		Toast.makeText(context, R.string.toast_operate_success, Toast.LENGTH_SHORT).show();
            	}
            	else if(path == -1)
                {
            		Toast.makeText(context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
                }
            	else if(path == 1)
                {
            		Toast.makeText(context, R.string.toast_operation_cancelled, Toast.LENGTH_SHORT).show();
                }
            	else if(path == 2)
            	{
            		Toast.makeText(context, R.string.takephoto_waitforconfirmationfailed, Toast.LENGTH_SHORT).show();
            	}
            	else if(path == 3)
            	{
            		Toast.makeText(context, R.string.takephoto_waittoupload, Toast.LENGTH_SHORT).show();
            	}
            }});
    }

	@Override
	public final boolean isCancelled() {
		return dialogCancelled;
	}

	@Override
	public final Context getContext() {
		return context;
	}

    /**
     * Replaces the own group in place, keeping its position. If there is no own group and no own
     * cell, the group is appended. If there is a cell but no matching group, nothing changes.
     */
    public static void replaceOwnItem(CacheGroup group)
    {
        // Locking albums keeps this in step with getOwnItem and uploadCache, which lock the same
        // list.
        synchronized (MainGlView.albums)
        {
            Fonts ownCell = null;
            // The whole list is scanned, so the last matching cell wins.
            for(int i = 0; i < gridCells.size(); i++)
            {
                Fonts cell = gridCells.get(i);
                if(cell.getGroup().getLabel().equals(WifiFileListLoader.wifiImagesLabel))
                    ownCell = cell;
            }
            // The own group is replaced even without a cell: getOwnItem adds an empty one, which
            // gets no cell.
            for(int i = 0; i < MainGlView.albums.size(); i++)
            {
                if(MainGlView.albums.get(i).getLabel().equals(WifiFileListLoader.wifiImagesLabel))
                {
                    MainGlView.albums.remove(i);
                    MainGlView.albums.add(i, group);
                    if(ownCell != null)
                        ownCell.setGroup(group);
                    return;
                }
            }
            if(ownCell == null)
                MainGlView.albums.add(group);
        }
    }

    /**
     * Returns null when the device is not connected. Otherwise it returns the group labelled
     * wifiImagesLabel, adding an empty stack group to albums if none exists.
     */
    public final CacheGroup getOwnItem()
    {
        if(glView.isDeviceConnected())
        {
            synchronized (MainGlView.albums)
            {
                CacheGroup ownGroup = null;
                for(int i = 0; i < MainGlView.albums.size(); i++)
                {
                    CacheGroup group = MainGlView.albums.get(i);
                    if(group.getLabel().equals(WifiFileListLoader.wifiImagesLabel))
                    {
                        ownGroup = group;
                        break;
                    }
                }
                if(ownGroup == null)
                {
                    ownGroup = new CacheGroup(WifiFileListLoader.wifiImagesLabel);
                    ownGroup.displayType = CacheGroup.DISPLAY_STACK;
                    ownGroup.applyDisplayType();
                    MainGlView.albums.add(ownGroup);
                }
                return ownGroup;
            }
        }
        return null;
    }

    /**
     * Offers to upload every item in the group labelled with the upload cache label. Nothing
     * happens when there is no such group.
     */
    public final void uploadCache()
    {
        CacheGroup found;
        synchronized (MainGlView.albums)
        {
            found = null;
            for(int i = 0; i < MainGlView.albums.size(); i++)
            {
                CacheGroup group = MainGlView.albums.get(i);
                if(group.getLabel().equals(UiUtils.getUploadCacheLabel()))
                {
                    found = group;
                    break;
                }
            }
        }
        if(found != null)
        {
            final CacheGroup cacheGroup = found;
            new AlertDialog.Builder(context).setMessage(R.string.toast_cache_upload_now)
                    .setPositiveButton(R.string.title_okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showDialog("");
                    showStatus(0, context.getString(R.string.info_please_wait));
                    final String s = "/" + WifiFileListLoader.wifiPhotosFolder + "/";
                    final ArrayList<String> pathlist = new ArrayList<String>();
                    final ArrayList<String> namelist = new ArrayList<String>();
                    final ArrayList<Integer> indexes = new ArrayList<Integer>();
                    final ArrayList<CacheItem> cacheItems = cacheGroup.getItems();
                    for(int i = 0; i < cacheItems.size(); i++)
                    {
                        namelist.add(cacheItems.get(i).path);
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if(!WifiFileListLoader.ensurePhotosFolder())
                            {
                                setProgress(-1);
                            }
                            else
                            {
                                String p = MainActivity.getServerUrl();
                                p = p.substring(0, p.length() - 1);
                                // Unlike uploadSelected, there is no check for an unfinished
                                // upload. indexes are removed from last to first, and each bitmap
                                // is recycled after caching.
                                FileUploader.uploadFiles(p + ":61726/upload", namelist, s, FileGridScene.this, pathlist, indexes);
                                glView.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        CacheGroup g = getOwnItem();
                                        for(int j = indexes.size() - 1; j >= 0; j--)
                                        {
                                            int l = indexes.get(j);
                                            cacheItems.get(l).thumbnail.release();
                                            cacheItems.remove(l);
                                        }
                                        String camePath = "/" + WifiFileListLoader.wifiPhotosFolder + "/";
                                        for(int j = 0; j < pathlist.size(); j++)
                                        {
                                            String uploadedPath = pathlist.get(j);
                                            File upsuccess = new File(uploadedPath);
                                            if(upsuccess.exists())
                                            {
                                                CacheItem cameitem = new CacheItem();
                                                FileInfo finfo = new FileInfo();
                                                finfo.length = upsuccess.length();
                                                finfo.path = camePath;
                                                finfo.name = upsuccess.getName();
                                                Bitmap scalebitmap = CachedImageSource.decodeScaledBitmap(uploadedPath);
                                                CachedImageSource.cacheBitmap(scalebitmap, finfo);
                                                scalebitmap.recycle();
                                                FileItem photoitem = new FileItem(FileItem.FileType.HTTP_FILE, finfo);
                                                cameitem.type = 100;
                                                cameitem.thumbnail = new CachedImageSource(photoitem);
                                                cameitem.thumbnail.markLoaded();
                                                cameitem.thumbnail.loadProgress = 100;
                                                cameitem.fileItem = photoitem;
                                                g.insertItem(cameitem);
                                                upsuccess.delete();
                                            }
                                        }
                                        cacheGroup.update();
                                        g.update();
                                        // removeItem drops the cache group's cell once it is
                                        // empty, and rebuilds or adds the own group's cell.
                                        removeItem(cacheGroup);
                                        removeItem(g);
                                        glView.requestRender();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        }
    }

	/**
	 * w and h size the viewport and projection. scene becomes sceneState and must be a y instance
	 * for configureTransition. The controller and CellSelector are wired to this instance.
	 */
	public FileGridScene(Context context, int w, int h, com.cooliris.media.aj scene, MainGlView gLView)
    {
		viewWidth = 0;
		viewHeight = 0;
		viewWidth = w;
		viewHeight = h;
        scrollState = new ScrollState();
        needsRebuild = false;
        dragStartX = 0.0F;
        dragStartY = 0.0F;
        selectionPending = false;
        zoomLevel = 1.0F;
        zoomTarget = 1.0F;
        zoomStep = 1.0F;
        scrollDelta = 0.0F;
        animating = false;
        touchHandler = new SeasonFadeLayer(this,gLView);
        this.context = context;
        glView = gLView;
        for(int i = 0; i < slotArray.length; i++)
            slotArray[i] = new com.cooliris.media.p();

        sceneState = scene;
        viewport = new com.cooliris.media.s(w, h);
        projection = new com.cooliris.media.v(w, h);
        // Resets the shared static state, since it outlives any one instance.
        visibleRange.a(-1, -1);
        dragRange.a(-1, -1);
        touchRange.a(-1, -1);
        changeRange.a(-1, -1);
        startPosition.a(0.0F, 0.0F, 0.0F);
        endPosition.a(0.0F, 0.0F, 0.0F);
        inputStateA.c();
        sceneItems = new ArrayList<au>();

        sceneController = new CacheActionPanel(context,gLView);
        sceneController.init(context);
        // The controller gets this scene as its listener.
        sceneController.setListener(this);

        // Refresh loads the server's current file list on a worker thread and rebuilds the own
        // group from it on the GL thread.
        sceneController.refreshButton.setOnClick(new Runnable() {
            @Override
            public void run() {
            	((Activity)context).runOnUiThread(new Runnable(){

    				@Override
    				public void run() {
    					WaitingDialog.showWaiting(context).show();

    				}});

              	new Thread(new Runnable() {

	            		@Override
	            		public void run() {
			        		if(!MainActivity.isServerUrlUnset())
			        		{
			        			String url = "";
			        		    if(UiUtils.serverMode == UiUtils.ServerMode.prod_LTE)
			        		    {
			        		    	url = MainActivity.getServerUrl() + "wxml/sd_show_curr.xml";
			        		    }
			        		    else
			        		    	url = MainActivity.getServerUrl() + "sd_show_curr.xml";
			        			ArrayList<FileInfo[]> lists = new ArrayList<FileInfo[]>();

		        		        int size = 0;
		        				try {
		        					int page = 0;
		        					// Fetches pages of 100 entries. It stops on a short page, a
		        					// null parse, a non-200 status or an exception, keeping the
		        					// pages already gathered. For example, 250 files takes pages
		        					// 0, 1 and 2, holding 100, 100 and 50.
		        					do
		        					{
		        						HttpPost request = UiUtils.createHttpPost(url);
		        						List <NameValuePair> params = new ArrayList <NameValuePair>();
		        						String path = File.separator;
		        						params.add(new BasicNameValuePair("path", path));
		        						params.add(new BasicNameValuePair("page", Integer.toString(page)));
		        						params.add(new BasicNameValuePair("filter", "1"));
		        						request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

		        						HttpResponse response = UiUtils.createHttpClient().execute(request);

		        						if (response.getStatusLine().getStatusCode() == 200) {
		        									FileInfo[] target = null;

		        									String rep = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		        									target = UiUtils.parseFileList(rep);

		        									if(target == null)
		        										break;

			        				                lists.add(target);

			        				                size += target.length;
		        								if(target.length != 100)
		        									break;

		        						}
		        						else
		        							break;
		        						page++;
		        					}while(true);

		        				} catch (Exception e) {
		        					e.printStackTrace();
		        				}

		        				if(!lists.isEmpty())
		        				{

									// The pages are merged into one array sized to the total
									// count, then sorted by name.
									final FileInfo[] indexes = new FileInfo[size];
		        					int startF = 0;
		        					for(int i = 0; i < lists.size(); i++)
		        					{
		        						FileInfo[] addInfo = lists.get(i);
		        						System.arraycopy(addInfo, 0, indexes, startF, addInfo.length);
		        						startF += addInfo.length;
		        					}

									Arrays.sort(indexes, new NameComparator());


					                	glView.queueEvent(new Runnable(){
						        				@Override
						        				public void run() {

						        				 CacheGroup cameraGroup = new CacheGroup(WifiFileListLoader.wifiImagesLabel);
						        				 ArrayList<CacheItem> g= getOwnItem().getItems();

						        				 // Entries matching an existing item by name and path
						        				 // reuse that item and take it from the old list. The
						        				 // rest become new HTTP items. Whatever is left in
						        				 // the old list is released.
						        				 for(int i = 0; i < indexes.length;i++) {
						        						 boolean existState = false;
						        						 FileInfo finfo = indexes[i];
						        						 for(int j = 0; j < g.size(); j++)
						        						 {
						        							 CacheItem c3 = g.get(j);
						        							 FileInfo targetInfo = (FileInfo)c3.fileItem.target;
						        						     if(finfo.name.equals(targetInfo.name) && finfo.path.equals(targetInfo.path))
						        						     {
						        								 existState = true;
						           					             cameraGroup.addItem(c3);
						           					             g.remove(j);
						           					             break;
						        						      }
				        								 }

						        					     if(!existState)
						        					     {
						           					                 CacheItem cameraitem = new CacheItem();
						           					                 FileItem photoItem = new FileItem(FileItem.FileType.HTTP_FILE,finfo);
						           					                 cameraitem.fileItem = photoItem;
						           					                 cameraitem.type = 100;
						           					                 cameraitem.thumbnail = new CachedImageSource(photoItem);
						                						 cameraitem.thumbnail.markLoaded();
						                						 cameraitem.thumbnail.loadProgress = 100;
						           					                 cameraGroup.addItem(cameraitem);
						        						   }
						        					}

						        					for(int i = 0; i < g.size();i++)
						        					    g.get(i).thumbnail.release();


						        					// Replaces the own group in albums. removeItem then
						        					// drops, rebuilds or adds its cell depending on
						        					// whether it has items.
						        					replaceOwnItem(cameraGroup);
						        					if(cameraGroup.size() > 0)
							      					{
					                                	cameraGroup.displayType = CacheGroup.DISPLAY_STACK;
					                                	cameraGroup.applyDisplayType();
							      					}

						        				    removeItem(cameraGroup);
						        				    glView.requestRender();

						        					((Activity)context).runOnUiThread(new Runnable(){
		                                				@Override
		                                				public void run() {
		                                					WaitingDialog.dismissWaiting();

		                                					Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
		                                				}});


						        				}});

		        			}
		        			else
		        			{
		        				((Activity)context).runOnUiThread(new Runnable(){
	                				@Override
	                				public void run() {
	                					WaitingDialog.dismissWaiting();
	                					Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
	                				}});
		        			}
			        	}
		        	}
              	}).start();
            }});

        // The cast needs the context to be a MainActivity.
        sceneController.accountButton.setOnClick(new Runnable() {
            @Override
            public void run() {
		        ((Activity)context).runOnUiThread(new Runnable(){

					@Override
					public void run() {
							((MainActivity)context).showProgress();
					}});

            }});

        matrixStack = new com.cooliris.media.t(viewport);
        gridRenderer = new com.cooliris.media.u(context, viewport, projection, renderStorage, cellArray, slotArray);
        // CellSelector receives the same scrollState and gridCells, which is how touches reach
        // update's scroll physics.
        cellSelector = new CellSelector(context,this,scrollState,glView,gridCells);

    }


}
