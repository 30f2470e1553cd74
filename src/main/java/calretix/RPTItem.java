/*
 * Stores five string values (repsn, mobile, rptcode, rptdesc, rpttime), each written and read
 * through its own setter and getter, with no parsing or validation.
 */
package calretix;

public class RPTItem
{
	private String repsn_;
	private String mobile_;
	/**
	 * The code and time are kept as raw text, so callers must parse them before any numeric or
	 * date comparison.
	 */
	private String rptcode_;
	private String rptdesc_;
	/**
	 * Each getter returns null until the matching setter runs.
	 */
	private String rpttime_;

	public String getrepsn()
	{
		return this.repsn_;
	}

	public void setrepsn(String repsn)
	{
		this.repsn_ = repsn;
	}

	public String getmobile()
	{
		return this.mobile_;
	}

	public void setmobile(String mobile)
	{
		this.mobile_ = mobile;
	}

	public String getrptcode()
	{
		return this.rptcode_;
	}

	public void setrptcode(String rptcode)
	{
		this.rptcode_ = rptcode;
	}

	public String getrptdesc()
	{
		return this.rptdesc_;
	}

	public void setrptdesc(String rptdesc)
	{
		this.rptdesc_ = rptdesc;
	}

	public String getrpttime()
	{
		return this.rpttime_;
	}

	public void setrpttime(String rpttime)
	{
		this.rpttime_ = rpttime;
	}

}
