package destiny.gallerylocker.calculator;

/**
 * Holds lock settings. verified is not set by the constructor and starts false.
 */
public class FileItem {	
	public boolean verified,
	hintEnabled;
	public String password, pattern;
	public boolean usePattern;
	public int lockType;
		public FileItem(String password, boolean usePattern,
				String pattern, boolean hintEnabled, int lockType) {
			this.password = password;
			this.usePattern = usePattern;
			this.pattern = pattern;
			this.hintEnabled = hintEnabled;
			this.lockType = lockType;
		}	
		public void setVerified(boolean verified) {
			this.verified = verified;
		}
		public boolean isVerified() {
			return verified;
		}
		
	}
