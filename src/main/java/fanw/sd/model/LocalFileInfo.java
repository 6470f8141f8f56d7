/*
 * Model of a local file's path, name, size, selection state, type and sort index that can be
 * passed between Android components as a Parcelable. writeToParcel flattens the fields and CREATOR
 * rebuilds a new instance from them through the setters.
 */
package fanw.sd.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.service.BaseModel;

public class LocalFileInfo extends BaseModel implements Parcelable {
    public String filePath;
    public String fileName;
    public long fileSize;
    public boolean selected = false;
    public int fileType = 0;
    public int sortIndex = 0;

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public final void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public final void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values carry no names, so this write order must match the read order in
        // createFromParcel exactly.
        dest.writeString(this.filePath);
        dest.writeString(this.fileName);
        dest.writeLong(this.fileSize);
        // The flag travels as an int, 1 for true and 0 for false, and is read back as true only
        // for 1.
        dest.writeInt(this.selected ? 1 : 0);
        dest.writeInt(this.fileType);
        dest.writeInt(this.sortIndex);
    }

    /**
     * The raw Creator returns Object and Object[], and is assigned to the typed field through an
     * unchecked conversion.
     */
    public static final Creator<LocalFileInfo> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel source) {
            LocalFileInfo fileInfo = new LocalFileInfo();
            fileInfo.setFilePath(source.readString());
            fileInfo.setFileName(source.readString());
            fileInfo.setFileSize(source.readLong());
            fileInfo.setSelected(source.readInt() == 1);
            fileInfo.setFileType(source.readInt());
            fileInfo.setSortIndex(source.readInt());
            return fileInfo;
        }

        @Override
        public final Object[] newArray(int size) {
            // Returns an array of nulls with the requested length.
            return new LocalFileInfo[size];
        }
    };
}
