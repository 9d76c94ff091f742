/*
 * Immutable value holder that pairs a file list with an org id, built through the nested Builder.
 * The Builder insists on a non-null file list but allows a null org id. equals and hashCode draw
 * on the same two fields, so equal payloads hash alike.
 */
package unnamed;

final class FilesPayloadImpl extends Payloads.FilesPayload {
    private final FileList<Payloads.FilesPayload.FileEntry> files;
    private final String orgId;

    FilesPayloadImpl(FileList<Payloads.FilesPayload.FileEntry> fileList, String str) {
        this.files = fileList;
        this.orgId = str;
    }

    @Override // unnamed.Payloads.FilesPayload
    public FileList<Payloads.FilesPayload.FileEntry> getFiles() {
        return this.files;
    }

    @Override // unnamed.Payloads.FilesPayload
    public String getOrgId() {
        return this.orgId;
    }

    public String toString() {
        return "FilesPayload{files=" + this.files + ", orgId=" + this.orgId + "}";
    }

    /**
     * Two payloads are equal when their file lists are equal and their org ids are both null or
     * equal by value.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Payloads.FilesPayload) {
            Payloads.FilesPayload filesPayload = (Payloads.FilesPayload) obj;
            if (this.files.equals(filesPayload.getFiles())) {
                String str = this.orgId;
                if (str == null) {
                    if (((FilesPayloadImpl) filesPayload).orgId == null) {
                        return true;
                    }
                } else if (str.equals(((FilesPayloadImpl) filesPayload).orgId)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public int hashCode() {
        // Mixes the files hash with 1000003 by XOR and multiplication, then XORs in the org id
        // hash; a null org id contributes 0.
        int hashCode = (this.files.hashCode() ^ 1000003) * 1000003;
        String str = this.orgId;
        return hashCode ^ (str == null ? 0 : str.hashCode());
    }

    static final class Builder extends Payloads.FilesPayload.FilesPayloadBuilder {
        private FileList<Payloads.FilesPayload.FileEntry> files;
        private String orgId;

        @Override // unnamed.Payloads.FilesPayload.FilesPayloadBuilder
        public Payloads.FilesPayload.FilesPayloadBuilder setFiles(FileList<Payloads.FilesPayload.FileEntry> fileList) {
            // Null is rejected at once with a NullPointerException rather than at build time.
            if (fileList != null) {
                this.files = fileList;
                return this;
            }
            throw new NullPointerException("Null files");
        }

        @Override // unnamed.Payloads.FilesPayload.FilesPayloadBuilder
        public Payloads.FilesPayload.FilesPayloadBuilder setOrgId(String str) {
            this.orgId = str;
            return this;
        }

        @Override // unnamed.Payloads.FilesPayload.FilesPayloadBuilder
        public Payloads.FilesPayload build() {
            // str gathers the names of missing required properties. files is the only one, so a
            // build without setFiles throws with the message "Missing required properties: files".
            String str = "";
            if (this.files == null) {
                str = "" + " files";
            }
            if (str.isEmpty()) {
                return new FilesPayloadImpl(this.files, this.orgId);
            }
            throw new IllegalStateException("Missing required properties:" + str);
        }
    }
}
