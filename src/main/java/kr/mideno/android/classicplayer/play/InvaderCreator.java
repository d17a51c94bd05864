/*
 * Runs as its own thread that walks the note list built in the constructor. For each note it
 * groups the note's lines into lanes and hands the batch to the listener, then sleeps for that
 * note's tempo. Before delivery, applyRule and apply1size rework the lanes using the previous
 * batch and rotating balance fields. This moves lanes that repeat and folds large chords into two
 * or three lanes. iPause, iResume and iDestroy set flags that run checks between notes, and
 * isAllCreated reports whether the walk reached the final note.
 */
package kr.mideno.android.classicplayer.play;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kr.mideno.android.classicplayer.Main;
import kr.mideno.android.classicplayer.commons.Constants;
import kr.mideno.android.classicplayer.instances.PlayData;
import kr.mideno.android.classicplayer.object.NoteInfo;

public class InvaderCreator extends Thread {
	/**
	 * Built once in the constructor from the current music; World also reads its size to set the
	 * maximum life.
	 */
	public List<NoteInfo> noteList;
	/**
	 * Batch delivered for the previous note; it stays null until the first batch, and while null
	 * the repeat checks in applyRule and apply1size are skipped.
	 */
	private List<InvaderInfo> beforeInvaderInfoList;
	private OnInvaderCreateListener createListener;
	/**
	 * Written only when run ends; true when the last entry that had a pitch array was the last
	 * entry of noteList.
	 */
	public boolean	isAllCreated = false;
	private boolean shuldDestroy = false;
	private boolean shuldWait = false;
	
	public InvaderCreator(int tempo, OnInvaderCreateListener createListener) {
		noteList = PlayData.getTabList(Main.music.getColumnList(), tempo, Main.music.getAppMatchVer());
		this.createListener = createListener;
	}
	
	/**
	 * Clears the pause flag and wakes run if it is blocked in wait; notify must be called while
	 * holding this object's monitor, hence the synchronized block.
	 */
	public void iResume() {
		shuldWait = false;
		try {
			synchronized (this) {
				this.notify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Takes effect at the top of the next note, so the note in progress still finishes its sleep.
	 */
	public void iPause() {
		shuldWait = true;
	}
	/**
	 * Also wakes a paused run; the woken loop finishes the current note and stops at the next
	 * check.
	 */
	public void iDestroy() {
		shuldDestroy = true;
		try {
			synchronized (this) {
				this.notify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void run() {
		// Index of the last entry that had a pitch array; compared with the list end after the
		// loop.
		int cnt = 0;
		for (int i=0; i<noteList.size(); i++) {
			if (shuldDestroy) {
				break;
			}
			// Waiting in a loop means a wakeup while still paused, and not destroyed, goes
			// straight back to waiting.
			if (shuldWait) {
				synchronized (this) {
					try {
						while (shuldWait && !shuldDestroy) this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			NoteInfo noteInfo = noteList.get(i);
			// Entries with no pitch array are skipped without sleeping, so they add no delay.
			if (noteInfo.pitch == null) {
				continue;
			}
			cnt = i;
			List<InvaderInfo> invaderInfoList = new ArrayList<InvaderInfo>();
			
			for (int j=0; j<noteInfo.pitch.length; j++) {
				if (noteInfo.pitch[j] < 0) {
					continue;
				}
				// Negative pitches were skipped above; the rest get the per-line offset from
				// Constants.lineToMatch and wrap modulo 6, so lines that reach the same lane share
				// one InvaderInfo.
				int absPitch = (noteInfo.pitch[j] + Constants.lineToMatch[j]) % 6;
				InvaderInfo containIInfo = null;
				for (int k=0, lens=invaderInfoList.size(); k<lens; k++) {
					if ( invaderInfoList.get(k).idx == absPitch ) {
						containIInfo = invaderInfoList.get(k);
						break;
					}
				}
				OneNote oneNote = new OneNote();
				oneNote.line = j;
				oneNote.flat = noteInfo.pitch[j];
				
				if (containIInfo == null) {
					InvaderInfo iinfo = new InvaderInfo();
					iinfo.seq = i;
					iinfo.idx = absPitch;
					iinfo.noteInfoList.add(oneNote);
					invaderInfoList.add(iinfo);
				} else {
					containIInfo.noteInfoList.add(oneNote);
				}
			}
			// Lanes are adjusted before delivery, and the adjusted batch becomes the reference for
			// the next note.
			applyRule(invaderInfoList);
			// onCreate runs on this thread, concurrently with the game loop, which is why World
			// keeps invaders in a synchronized list.
			createListener.onCreate(invaderInfoList);
			beforeInvaderInfoList = invaderInfoList;
			
			try {
				// oneTempo is passed as milliseconds to Thread.sleep and sets the gap before the
				// next batch.
				Thread.sleep(noteInfo.oneTempo);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Example: with 10 entries and the last one pitched, cnt ends at 9 and isAllCreated
		// becomes true; a destroy that stops the loop at entry 4 leaves it false.
		if (cnt == noteList.size() -1) {
			isAllCreated = true;
		} else {
			isAllCreated = false;
		}
	}
	
	/**
	 * Compares the new batch with the previous one position by position; a note pair at the same
	 * position with equal line and flat marks a repeat, unless a checked group of the new batch
	 * has fewer notes than its counterpart. A repeat of one or two lanes, or any repeat with
	 * three-touch off, keeps its raw lanes. Otherwise one- and two-lane batches move off lanes
	 * used last time, and larger ones are folded and rerun or given a fixed triple.
	 */
	private void applyRule(List<InvaderInfo> invaderInfoList) {
		int size = invaderInfoList.size();
		
		/////////////////////// 두손가락이상 진입하면 멈춤.
		boolean pitchEqual = false;
		if (beforeInvaderInfoList != null) {
			main:for (int i=0; i<beforeInvaderInfoList.size(); i++) {
				List<OneNote> befoNoteList = beforeInvaderInfoList.get(i).noteInfoList;
				if (invaderInfoList.size() < i+1) {
					break;
				}
				List<OneNote> nowNoteList = invaderInfoList.get(i).noteInfoList;
				boolean distinct = false;
				for (int j=0; j<befoNoteList.size(); j++) {
					if (nowNoteList.size() < j+1) {
						distinct = true;
						break ;
					}
					if ( befoNoteList.get(j).flat == nowNoteList.get(j).flat
					 && befoNoteList.get(j).line == nowNoteList.get(j).line) {
						pitchEqual = true;
						break;
					}
				}
				if (distinct) {
					pitchEqual = false;
					break main;
				}
			}
		}
		if (pitchEqual) {
			if (size <= 2 || !Main.enableThreeTouch){
				return ;
			}
		}
		
		if (size == 1) {
			// 나머지 손가락도 있기때문에 이전에 나온 손가락은 나오지 않게한다. 함수이름은 좀 거시기하네.
			// (한번에 서 너개도 나올 수 있다는 가정.)
			apply1size(invaderInfoList.get(0));
		} else if (size == 2) {
			apply1size(invaderInfoList.get(0));
			apply1size(invaderInfoList.get(1));
			
			////////////////////// 붙어있따면 느릿하게 번갈아가면서.
			if (Math.abs(invaderInfoList.get(0).idx - invaderInfoList.get(1).idx) == 1) {
				// balance2 flips on each adjacent pair so successive pairs spread in turn: entries
				// at lanes 2 and 3 first become 1 and 3, and the next such pair becomes 2 and 4;
				// at lane 0 or 5 the other entry moves instead.
				balance2 = !balance2;
				
				if (balance2) {
					if (invaderInfoList.get(0).idx != 0) {
						invaderInfoList.get(0).idx--;
					} else {
						if (invaderInfoList.get(1).idx != 5) {
							invaderInfoList.get(1).idx++;
						}
					}
				} else {
					if (invaderInfoList.get(1).idx != 5) {
						invaderInfoList.get(1).idx++;
					} else {
						if (invaderInfoList.get(0).idx != 0) {
							invaderInfoList.get(0).idx--;
						}
					}
				}
			}
		} else {
			////////////////////// 3손가락이상 나올 경우..
			if (Main.enableThreeTouch && 2 < size) {
				List<InvaderInfo> tempInvaderInfoList = new ArrayList<InvaderInfo>();
				
				// 3손가락 이상으로 나올 시 2손가락으로 쪼갬.
				for (int i=2; i<size; i++) {
					InvaderInfo iinfo = invaderInfoList.get(i);
					tempInvaderInfoList.add(iinfo);
				}
				for (int i=0; i<tempInvaderInfoList.size(); i++) {
					invaderInfoList.remove(tempInvaderInfoList.get(i));
					for (int j=0; j<tempInvaderInfoList.get(i).noteInfoList.size(); j++) {
						invaderInfoList.get(0).noteInfoList.add(tempInvaderInfoList.get(i).noteInfoList.get(j));
					}
				}
				applyRule(invaderInfoList);
				//////////////////// 3손가락까지 나올 경우 고정된 패턴
			} else if (size == 3) {
				// With three-touch off, a three-lane batch takes the next of four fixed lane
				// triples, cycling balance3which through 0, 1, 2, 3 and back to 0.
				invaderInfoList.get(0).idx = balance3idxs[balance3which][0];
				invaderInfoList.get(1).idx = balance3idxs[balance3which][1];
				invaderInfoList.get(2).idx = balance3idxs[balance3which][2];
				if (balance3which < 3) {
					balance3which++;
				} else {
					balance3which = 0;
				}
			} else if (3 < size) {
				//////////////////// 4손가락 이상 나올 경우 3손가락으로 쪼갬.
				List<InvaderInfo> tempInvaderInfoList = new ArrayList<InvaderInfo>();
				
				// Entries from the fourth on are removed and their notes merged index by index,
				// the fourth into the first, the fifth into the second, so the recursive call sees
				// three lanes.
				for (int i=3; i<size; i++) {
					InvaderInfo iinfo = invaderInfoList.get(i);
					tempInvaderInfoList.add(iinfo);
				}
				for (int i=0; i<tempInvaderInfoList.size(); i++) {
					invaderInfoList.remove(tempInvaderInfoList.get(i));
					for (int j=0; j<tempInvaderInfoList.get(i).noteInfoList.size(); j++) {
						invaderInfoList.get(i).noteInfoList.add(tempInvaderInfoList.get(i).noteInfoList.get(j));
					}
				}
				applyRule(invaderInfoList);
			}
		}
	}
	
	/**
	 * Four fixed lane triples handed out in rotation to three-lane batches.
	 */
	int[] balance3idxs[] = new int[][]{
			{0, 2, 4},
			{1, 3, 5},
			{0, 2, 5},
			{0, 3, 5},
	};
	private int balance3which;
	
	/*************** 붙어있는거 격차를 없앰. **/
	private boolean balance2;

	private int[] randomInt		= {  0,  2 ,  4,  1 ,  3,  5 ,  0,  3,  5 ,  2,  1,  4};
	                              //{S1, S2, S3, S4, S5, S6, E1, E2, E3, E4, E5, E6} 여기서 S(start) E(End)
	boolean balance1 = false; // 좌우 위치 교체. 
	/**
	 * If the previous batch used this entry's lane, the entry moves to a lane the previous batch
	 * left free. The scan runs from lane 0 up when balance1 is true and from lane 5 down
	 * otherwise, then balance1 flips. Example: previous lanes 2 and 3, this lane 3, balance1
	 * false: lanes 0, 1, 4 and 5 are free, so lane 5 is chosen. If all six lanes were used, the
	 * lane stays.
	 */
	private void apply1size(InvaderInfo invaderInfo) {
		if (beforeInvaderInfoList != null) {
			int[] balance1idxs = {-1,-1,-1,-1,-1,-1};
			for (int i=0; i<6; i++) {
				balance1idxs[i] = i;
			}
			/********** beforeInvaderInfoList와 비교해서 중복되면 비어있는 위치로 옮김, 그렇지 않으면 기존의것. **/
			boolean contains = false;
			for (int i=0; i<beforeInvaderInfoList.size(); i++) {
				if (beforeInvaderInfoList.get(i).idx == invaderInfo.idx) {
					contains = true;
					break;
				}
			}
			
			if (contains) {
				for (int i=0; i<beforeInvaderInfoList.size(); i++) {
					balance1idxs[beforeInvaderInfoList.get(i).idx] = -1;
				}
				
				if (balance1) {
					for (int i=0; i<balance1idxs.length; i++) {
						if (balance1idxs[i] != -1) {
							invaderInfo.idx = balance1idxs[i];
							break;
						}
					}
				} else {
					for (int i=balance1idxs.length-1; i>=0; i--) {
						if (balance1idxs[i] != -1) {
							invaderInfo.idx = balance1idxs[i];
							break;
						}
					}
				}
				balance1 = !balance1;
			}
		}
	}

	/**
	 * One invader group: seq is the noteList index it came from, idx its lane, and noteInfoList
	 * the notes World plays when it dies.
	 */
	public class InvaderInfo {
		int	 seq;
		int  idx;
		List<OneNote> noteInfoList = new ArrayList<OneNote>();
	}
	/**
	 * line is the index into the note's pitch array and flat the pitch value found there; World
	 * passes both to the sound player.
	 */
	public class OneNote {
		public int	 line;
		public int	 flat;
	}
	Comparator<InvaderInfo> comparator = new Comparator<InvaderInfo>() {
		@Override
		public int compare(InvaderInfo lhs, InvaderInfo rhs) {
			if (lhs.idx > rhs.idx) {
				return 0;
			}
			return -1;
		}
	};
	
	/**
	 * Called once per delivered batch, on the creator thread.
	 */
	public interface OnInvaderCreateListener {
		void onCreate(List<InvaderInfo> invaderInfo);
	}
}
