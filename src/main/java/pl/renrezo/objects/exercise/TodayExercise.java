/*
 * Stores TodayExercise rows pairing an int eId with a long timestamp; both columns are declared
 * indexed, so queries filtering on either can use a database index.
 */
package pl.renrezo.objects.exercise;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "TodayExercise")
public class TodayExercise extends Model {

	@Column(name = "eId", index = true)
	private int eId;
	@Column(name = "timestamp", index = true)
	private long timestamp;

	public int geteId() {
		return eId;
	}

	public void seteId(int eId) {
		this.eId = eId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
