/*
 * Stores four string values (repsn, mobile, content, motime), each written and read through its
 * own setter and getter, with no checks or conversion.
 */
package calretix;

public class MOItem
{
	private String repsn_;
	private String mobile_;
	private String content_;
	/**
	 * Each field stays null until its setter runs, and a getter returns whatever was last stored.
	 */
	private String motime_;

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

	public String getcontent()
	{
		return this.content_;
	}

	public void setcontent(String content)
	{
		this.content_ = content;
	}

	public String getmotime()
	{
		return this.motime_;
	}

	public void setmotime(String motime)
	{
		this.motime_ = motime;
	}
}
