/*
 * Stands in for the company's CRM server, which can't be had here. It serves the calls the app
 * makes through CallListRepo and UploadTask on in-memory data seeded from a JSON file given first,
 * following the rules of the app's offline model DemoSales: new-lead quota 300, batch claims of
 * 50/100/200, blocked statuses clearing the follow-up date, reminders up to today+7, pages of 100.
 * Nothing is kept after the process ends. Node.js 20, built-in modules only.
 *
 *   node stubs/crm-server.js stubs/seed.json [--port 18765]
 */
'use strict';
const http = require('http'), crypto = require('crypto'), fs = require('fs'), path = require('path'), { URL } = require('url');

const args = process.argv.slice(2);
const portAt = args.indexOf('--port');
const port = portAt >= 0 ? Number(args.splice(portAt, 2)[1]) : 18765;
if (!args[0]) { console.error('usage: node stubs/crm-server.js <seed.json> [--port N]'); process.exit(2); }
const seed = JSON.parse(fs.readFileSync(args[0], 'utf8'));

const DAY_MS = 86_400_000, PAGE = 100, LIMIT = 300;
const STATUSES = ['未拨', '已接通有效', '已接通信息少', '无人接听', '拒接', '关机占线', '空号', '停机', '暂时不需要', '明确勿扰', '加微信待跟进'];
const BLOCKED = ['空号', '停机', '明确勿扰'], BLOCKED_OUTCOMES = ['空号无效', '明确勿扰', '空号', '停机'];
const ALIASES = { 已接通: '已接通有效', 未接: '无人接听', 未接通: '无人接听', 空号无效: '空号', 重点意向: '已接通有效', 待回访: '已接通有效', 无意向: '已接通有效' };
const WECHAT = ['未添加', '微信待通过', '已加微信', '未搜到微信'];
// Follow-up statuses that mean the call got through, for the answered count.
const CONNECTED = ['已接通有效', '已接通信息少', '暂时不需要', '明确勿扰', '加微信待跟进'];
const EDITABLE = ['name', 'company', 'address', 'industry', 'district', 'note', 'grade', 'stage', 'wechat_added', 'wechat_status', 'wechat_id', 'tags', 'manage_status', 'asset_profile', 'business_profile', 'demand_profile'];

// Sales days are Asia/Shanghai dates (UTC+8) in yyyy-mm-dd form, compared as text like the app does.
const dayOf = ms => new Date(ms + 8 * 3_600_000).toISOString().slice(0, 10);
const day = (offset = 0) => dayOf(Date.now() + offset * DAY_MS);

// The app's Customer derivations (SalesModels.normalizeCallStatus, resolvedWechat, forbidden, uncalled).
const normalize = (status, outcome = '', called = false) =>
  STATUSES.includes(status) ? status : ALIASES[status] || (outcome === '空号无效' ? '空号' : BLOCKED.includes(outcome) ? outcome
    : ALIASES[outcome] || (STATUSES.includes(outcome) ? outcome : called ? '已接通有效' : '未拨'));
const resolved = c => normalize(c.call_status, c.outcome, c.called);
const wechatOf = c => WECHAT.includes(c.wechat_status) ? c.wechat_status : c.wechat_added ? '已加微信' : '未添加';
const forbidden = c => c.blocked || BLOCKED.includes(resolved(c)) || BLOCKED_OUTCOMES.includes(c.outcome);
const uncalled = c => !c.called && resolved(c) === '未拨' && !forbidden(c);
const activity = c => c.last_followup_at || c.created_ms;
const isNewLead = c => c.pool_status === 'owned' && !forbidden(c) && !['已成交', '无效'].includes(c.stage) && (c.stage === '新线索' || resolved(c) === '未拨');
const out = c => ({ ...c, call_status: resolved(c), wechat_status: wechatOf(c) });

// Passwords are kept only as salted scrypt hashes.
const hash = (password, salt) => crypto.scryptSync(String(password), salt, 32).toString('hex');
const accounts = new Map(), sessions = new Map(), customers = new Map(), histories = new Map();
const dials = new Map(), recordings = new Map(), operations = new Set();
const addAccount = ({ id, phone, name, role = 'agent', password }) => {
  const salt = crypto.randomBytes(16).toString('hex');
  accounts.set(id, { id, phone, name, role, salt, hash: hash(password, salt) });
};
seed.accounts.forEach(addAccount);
let counter = 0;
for (const s of seed.customers) {
  const now = Date.now(), status = s.call_status || '未拨', wechat = s.wechat_status || '未添加';
  customers.set(s.id, {
    id: s.id, company: s.company || '', name: s.name || '', phone: s.phone || '', address: s.address || '',
    industry: s.industry || '', district: s.district || '', source: s.source || '', note: s.note || '', outcome: '',
    followup_on: s.due == null ? '' : day(s.due), called: status !== '未拨', blocked: BLOCKED.includes(status),
    grade: s.grade || '', stage: s.stage || '新线索', wechat_added: wechat === '已加微信', wechat_id: s.wechat_id || '',
    tags: s.tags || [], batch_label: s.batch_label || '', last_followup_at: s.followed_days_ago == null ? 0 : now - s.followed_days_ago * DAY_MS,
    pool_status: s.owner ? 'owned' : 'public', created_ms: now - (s.created_days_ago || 0) * DAY_MS, call_status: status,
    wechat_status: wechat, manage_status: s.manage_status || '', asset_profile: s.asset_profile || '',
    business_profile: s.business_profile || '', demand_profile: s.demand_profile || '', owner: s.owner || '',
  });
  histories.set(s.id, (s.history || []).map(h => ({ outcome: h.outcome, note: h.note, followup_on: '', created_ms: now - h.days_ago * DAY_MS })));
  counter++;
}
// An update release exists only when the seed turns one on; its size and sha256 come from the file.
let update = null;
if (seed.update && seed.update.enabled) {
  const bytes = fs.readFileSync(path.resolve(path.dirname(args[0]), seed.update.file));
  update = { ...seed.update, bytes, size: bytes.length, sha256: crypto.createHash('sha256').update(bytes).digest('hex') };
}

const fail = (status, error) => { throw Object.assign(new Error(error), { status }); };
const session = me => ({ sessionToken: (t => (sessions.set(t, me.id), t))(crypto.randomBytes(24).toString('hex')), agentId: me.id, role: me.role, name: me.name });
// An admin may pass owner: "" means every account, an id means that agent. Anyone else sees only their own.
const scope = (me, q) => me.role === 'admin' && q.has('owner') ? (q.get('owner') ? [q.get('owner')] : [...accounts.keys()]) : [me.id];
const ownedBy = ids => [...customers.values()].filter(c => c.pool_status === 'owned' && ids.includes(c.owner));
const newLeads = me => ownedBy([me.id]).filter(isNewLead).length;
// An owned customer the caller may work on: their own, or anyone's for an admin.
const mine = (me, id) => {
  const c = customers.get(id);
  if (!c || c.pool_status !== 'owned' || (c.owner !== me.id && me.role !== 'admin')) fail(404, '客户不存在或已不在名下');
  return c;
};
const dialOf = (me, id) => { const d = dials.get(id); if (!d || d.owner !== me.id) fail(404, '拨号记录不存在'); return d; };
const inPool = (c, q) => c.pool_status === 'public' && !forbidden(c) && [c.company, c.industry, c.district].some(f => f.toLowerCase().includes(q.toLowerCase()));
const quotaFull = `已达新客户上限 ${LIMIT} 个，请先跟进或释放部分客户`;

// Counters for a set of agents: calls in [start, end] plus the follow-up state of their customers now.
function stats(ids, start, end) {
  const own = ownedBy(ids), today = day();
  const calls = [...dials.values()].filter(d => ids.includes(d.owner) && dayOf(d.created_ms) >= start && dayOf(d.created_ms) <= end);
  const answered = calls.filter(d => d.duration > 0 || CONNECTED.includes(d.status));
  return {
    outgoing: calls.length, answered: answered.length, effectiveDuration: answered.reduce((n, d) => n + d.duration, 0),
    interested: own.filter(c => ['A', 'B'].includes(c.grade)).length,
    pending: own.filter(c => c.followup_on && !forbidden(c)).length,
    overdue: own.filter(c => c.followup_on && c.followup_on < today && !forbidden(c)).length,
    wechatAdded: own.filter(c => c.wechat_added).length,
  };
}

const routes = [
  ['POST', '/api/auth/login', (me, b) => {
    const a = [...accounts.values()].find(x => x.phone === String(b.phone || '').trim());
    if (!a || !crypto.timingSafeEqual(Buffer.from(a.hash, 'hex'), Buffer.from(hash(b.password || '', a.salt), 'hex'))) fail(401, '手机号或密码错误');
    return session(a);
  }],
  ['POST', '/api/auth/register', (me, b) => {
    const phone = String(b.phone || '').trim(), name = String(b.name || '').trim(), password = String(b.password || '');
    if (!/^1\d{10}$/.test(phone) || !name || password.length < 8 || !/[A-Za-z]/.test(password) || !/\d/.test(password)) fail(400, '请填写有效手机号、姓名和密码（至少8位且含字母数字）');
    if ([...accounts.values()].some(a => a.phone === phone)) fail(409, '该手机号已注册，请直接登录');
    const id = 'agent-' + crypto.randomBytes(4).toString('hex');
    addAccount({ id, phone, name, password });
    return session(accounts.get(id));
  }],
  ['POST', '/api/auth/logout', (me, b, q, token) => { sessions.delete(token); }],
  ['GET', '/api/my/today-summary', (me, b, q) => ({
    today: day(), role: me.role, owner: q.get('owner') || '', ...stats(scope(me, q), day(), day()),
    agents: me.role === 'admin' ? [...accounts.values()].map(a => ({ agentId: a.id, name: a.name, phone: a.phone, role: a.role })) : [],
  })],
  ['GET', '/api/call-lists/report', (me, b, q) => {
    const start = q.get('start') || day(), end = q.get('end') || start;
    const rows = me.role === 'admin' ? [...accounts.values()] : [me];
    return { items: rows.map(a => ({ today: start, role: a.role, owner: a.id, agentId: a.id, name: a.name, ...stats([a.id], start, end) })) };
  }],
  ['GET', '/api/call-lists/my', (me, b, q) => {
    const own = ownedBy(scope(me, q)), text = (q.get('q') || '').toLowerCase(), stale = q.get('stale_days');
    const cutoff = ['3', '7', '15'].includes(stale) ? Date.now() - Number(stale) * DAY_MS : null;
    const is = (key, value) => !q.has(key) || q.get(key) === value;
    const items = own.filter(c => (q.get('uncalled') !== '1' || uncalled(c)) &&
      (!q.has('call_status') || resolved(c) === normalize(q.get('call_status'))) &&
      is('stage', c.stage) && is('grade', c.grade) && is('district', c.district) && is('wechat_status', wechatOf(c)) && is('manage_status', c.manage_status) &&
      (stale !== 'never' || !c.last_followup_at) && (cutoff == null || activity(c) <= cutoff) &&
      [c.company, c.name, c.phone, c.industry, c.district].some(f => f.toLowerCase().includes(text)));
    const byId = (x, y) => x.id < y.id ? -1 : x.id > y.id ? 1 : 0;
    items.sort(q.get('sort') === 'recent' ? (x, y) => activity(y) - activity(x) || byId(x, y)
      : (x, y) => uncalled(y) - uncalled(x) || activity(y) - activity(x) || byId(x, y));
    const offset = Number(q.get('offset')) || 0;
    return { items: items.slice(offset, offset + PAGE).map(out), districts: [...new Set(own.map(c => c.district).filter(Boolean))].sort() };
  }],
  ['GET', '/api/public-pool', (me, b, q) => {
    const offset = Number(q.get('offset')) || 0;
    const items = [...customers.values()].filter(c => inPool(c, q.get('q') || '')).slice(offset, offset + PAGE).map(c => ({
      id: c.id, company: c.company, name: '', phone: '', industry: c.industry, district: c.district, grade: c.grade,
      stage: c.stage, pool_status: 'public', call_status: c.call_status, created_ms: c.created_ms,
    }));
    return { items, canClaim: true, new_lead_count: newLeads(me), new_lead_limit: LIMIT };
  }],
  ['POST', '/api/public-pool/claim-batch', (me, b) => {
    const count = Number(b.count);
    if (![50, 100, 200].includes(count)) fail(400, '批量领取仅支持 50、100 或 200 条');
    const remaining = Math.max(0, LIMIT - newLeads(me));
    if (!remaining) fail(409, quotaFull);
    const selected = [...customers.values()].filter(c => inPool(c, String(b.q || ''))).slice(0, Math.min(count, remaining));
    if (!selected.length) fail(409, '暂无可认领的公海线索');
    selected.forEach(c => Object.assign(c, { pool_status: 'owned', owner: me.id }));
    const n = selected.length;
    return {
      claimed_count: n, requested_count: count, new_lead_count: newLeads(me), new_lead_limit: LIMIT,
      message: remaining < count ? `因新客上限余位不足，已为您补满 ${n} 条` : n < count ? `已领取 ${n} 条（公海可领线索不足 ${count} 条）` : `已领取 ${n} 条`,
    };
  }],
  ['POST', /^\/api\/public-pool\/([^/]+)\/claim$/, (me, b, q, t, id) => {
    if (newLeads(me) >= LIMIT) fail(409, quotaFull);
    const c = customers.get(id);
    if (!c) fail(404, '线索不存在');
    if (c.pool_status !== 'public' || forbidden(c)) fail(409, '该线索已退出公海');
    Object.assign(c, { pool_status: 'owned', owner: me.id });
  }],
  ['POST', /^\/api\/customers\/([^/]+)\/release$/, (me, b, q, t, id) => {
    const c = mine(me, id);
    if (forbidden(c)) fail(409, '禁呼客户不能释放');
    if ([...dials.values()].some(d => d.customerId === id && !d.cancelled && !d.finished)) fail(409, '请先填写待补跟进');
    Object.assign(c, { pool_status: 'public', owner: '' });
  }],
  ['PATCH', /^\/api\/customers\/([^/]+)$/, (me, b, q, t, id) => {
    const c = mine(me, id);
    if (forbidden(c)) fail(409, '禁呼客户不能编辑');
    EDITABLE.filter(k => k in b).forEach(k => { c[k] = k === 'grade' && b[k] === 'D' ? '' : b[k]; });
  }],
  ['GET', '/api/reminders', (me, b, q) => {
    const offset = Number(q.get('offset')) || 0, soon = day(7);
    const items = ownedBy(scope(me, q)).filter(c => !forbidden(c) && c.followup_on && c.followup_on <= soon)
      .sort((x, y) => x.followup_on < y.followup_on ? -1 : x.followup_on > y.followup_on ? 1 : 0);
    return { items: items.slice(offset, offset + PAGE).map(out) };
  }],
  ['GET', /^\/api\/customers\/([^/]+)\/card$/, (me, b, q, t, id) => {
    const c = mine(me, id);
    const calls = [...dials.values()].filter(d => d.customerId === id && !d.cancelled).reverse()
      .map(d => ({ started_ms: d.started_ms, duration: d.duration, recording_id: d.recording_id, recording_owner: d.recording_id && d.owner }));
    return { customer: out(c), history: histories.get(id) || [], calls };
  }],
  // A follow-up changes the customer the way DemoSales.save does and adds a history row; replays of
  // the same operationId (background sync retries) are accepted once.
  ['POST', /^\/api\/customers\/([^/]+)\/followups$/, (me, b, q, t, id) => {
    const c = mine(me, id);
    if (b.operationId && operations.has(b.operationId)) return;
    const dial = b.dialId ? dialOf(me, b.dialId) : null;
    const status = normalize(b.call_status || b.outcome || resolved(c));
    const blocked = BLOCKED.includes(status), has = k => b[k] != null;
    Object.assign(c, {
      call_status: status, blocked: c.blocked || blocked, followup_on: blocked ? '' : has('due') ? b.due : c.followup_on,
      grade: has('grade') ? (b.grade === 'D' ? '' : b.grade) : c.grade,
      wechat_added: has('wechat_status') ? b.wechat_status === '已加微信' : has('wechat_added') ? b.wechat_added === true || b.wechat_added === 1 : c.wechat_added,
      wechat_status: has('wechat_status') ? b.wechat_status : wechatOf(c), stage: blocked ? '无效' : has('stage') ? b.stage : c.stage,
      last_followup_at: Date.now(),
    });
    ['district', 'manage_status', 'tags', 'asset_profile', 'business_profile', 'demand_profile'].filter(has).forEach(k => { c[k] = b[k]; });
    histories.set(id, [{ outcome: b.outcome || b.call_status || '', note: b.note || '', followup_on: b.due || '', created_ms: Date.now() }, ...histories.get(id) || []]);
    if (dial) Object.assign(dial, { finished: true, status });
    if (b.operationId) operations.add(b.operationId);
  }],
  ['POST', '/api/call-lists/add', (me, b) => {
    const phone = String(b.phone || '').trim();
    if (!phone) fail(400, '请填写客户号码');
    if ([...customers.values()].some(c => c.phone === phone)) fail(409, '该号码已在客户库中');
    const id = 'c-' + ++counter, now = Date.now();
    customers.set(id, {
      id, company: String(b.company || ''), name: String(b.name || ''), phone, address: '', industry: '', district: '', source: '手动添加', note: '',
      outcome: '', followup_on: '', called: false, blocked: false, grade: '', stage: '新线索', wechat_added: false, wechat_id: '', tags: [],
      batch_label: '', last_followup_at: 0, pool_status: 'owned', created_ms: now, call_status: '未拨', wechat_status: '未添加',
      manage_status: '', asset_profile: '', business_profile: '', demand_profile: '', owner: me.id,
    });
    return { id };
  }],
  // The idempotency key becomes the dial id that cancels, follow-ups and uploads refer to.
  ['POST', '/api/dial-records', (me, b) => {
    const key = String(b.idempotencyKey || '');
    if (!key) fail(400, '缺少拨号标识');
    const known = dials.get(key);
    if (known) return { id: key, phone: customers.get(dialOf(me, key).customerId).phone };
    const c = mine(me, String(b.customerId || ''));
    if (forbidden(c)) fail(409, '该号码已禁呼');
    if (!c.phone) fail(409, '该客户没有可拨打的号码');
    const now = Date.now();
    dials.set(key, { id: key, customerId: c.id, owner: me.id, created_ms: now, started_ms: now, duration: 0, status: '', recording_id: null, cancelled: false, finished: false });
    c.called = true;
    return { id: key, phone: c.phone };
  }],
  ['POST', /^\/api\/dial-records\/([^/]+)\/cancel$/, (me, b, q, t, id) => { dialOf(me, id).cancelled = true; }],
  // UploadTask reports the call-log entry matched to a dial: when it started and how long it lasted.
  ['POST', /^\/api\/dial-records\/([^/]+)\/call$/, (me, b, q, t, id) => {
    Object.assign(dialOf(me, id), { started_ms: Number(b.startedMs) || 0, duration: Number(b.duration) || 0 });
  }],
  ['GET', '/api/tag-groups', () => ({ groups: seed.tagGroups || [] })],
  ['GET', '/api/app/update', (me, b, q) => update && q.get('package') === update.packageName ? {
    release: { packageName: update.packageName, versionCode: update.versionCode, versionName: update.versionName, size: update.size, sha256: update.sha256, notes: update.notes || '' },
  } : {}],
  ['GET', '/api/app/update/apk', (me, b, q) => {
    if (!update || q.get('package') !== update.packageName || Number(q.get('versionCode')) !== update.versionCode) fail(404, '更新包不存在');
    return { bytes: update.bytes, type: 'application/vnd.android.package-archive' };
  }],
  // Multipart upload of a dial's recording; the upload id becomes that call's recording_id.
  ['POST', '/upload', (me, b) => {
    const dial = dialOf(me, String(b.dialId || '')), id = String(b.uploadId || '');
    if (!id || !b.file || !b.file.data.length) fail(400, '录音文件为空');
    const ext = path.extname(b.file.filename).slice(1).toLowerCase();
    recordings.set(`${me.id}/${id}`, { bytes: b.file.data, type: { m4a: 'audio/mp4', mp3: 'audio/mpeg', amr: 'audio/amr', wav: 'audio/wav', aac: 'audio/aac', ogg: 'audio/ogg' }[ext] || 'application/octet-stream' });
    dial.recording_id = id;
    return { recordingId: id };
  }],
  ['GET', /^\/recording\/([^/]+)\/([^/]+)$/, (me, b, q, t, owner, id) => {
    const r = recordings.get(`${owner}/${id}`);
    if (!r || (owner !== me.id && me.role !== 'admin')) fail(404, '录音不存在');
    return r;
  }],
];

function multipart(buf, type) {
  const boundary = Buffer.from('--' + (/boundary="?([^";]+)"?/.exec(type) || fail(400, '上传格式错误'))[1]);
  const fields = {};
  for (let at = buf.indexOf(boundary); at >= 0;) {
    const start = at + boundary.length, next = buf.indexOf(boundary, start);
    if (next < 0 || buf.toString('latin1', start, start + 2) === '--') break;
    const part = buf.subarray(start + 2, next - 2), split = part.indexOf('\r\n\r\n');
    const head = part.subarray(0, split).toString(), name = /; name="([^"]*)"/.exec(head), file = /filename="([^"]*)"/.exec(head);
    if (name) fields[name[1]] = file ? { filename: file[1], data: part.subarray(split + 4) } : part.subarray(split + 4).toString();
    at = next;
  }
  return fields;
}

function send(res, status, body) {
  const text = JSON.stringify(body);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(text) });
  res.end(text);
}

// Byte replies (recordings, update package) honour a single Range so media players can seek.
function sendBytes(req, res, { bytes, type }) {
  const range = /^bytes=(\d*)-(\d*)$/.exec(req.headers.range || '');
  let start = 0, end = bytes.length - 1, status = 200;
  if (range && (range[1] || range[2])) {
    start = range[1] ? Number(range[1]) : Math.max(0, bytes.length - Number(range[2]));
    end = range[1] && range[2] ? Math.min(Number(range[2]), end) : end;
    status = 206;
  }
  const headers = { 'Content-Type': type, 'Content-Length': end - start + 1, 'Accept-Ranges': 'bytes' };
  if (status === 206) headers['Content-Range'] = `bytes ${start}-${end}/${bytes.length}`;
  res.writeHead(status, headers);
  res.end(bytes.subarray(start, end + 1));
}

http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    try {
      const url = new URL(req.url, 'http://localhost');
      let params = null;
      const route = routes.find(([method, p]) => method === req.method &&
        (typeof p === 'string' ? p === url.pathname : (params = p.exec(url.pathname))));
      if (!route) fail(404, '接口不存在');
      const token = req.headers['x-employee-session'] || '';
      const open = route[1] === '/api/auth/login' || route[1] === '/api/auth/register';
      const me = accounts.get(sessions.get(token));
      if (!open && !me) fail(401, '登录已失效，请重新登录');
      const raw = Buffer.concat(chunks), type = req.headers['content-type'] || '';
      let body = {};
      if (type.startsWith('multipart/form-data')) body = multipart(raw, type);
      else if (raw.length) try { body = JSON.parse(raw.toString()); } catch { fail(400, '请求格式错误'); }
      const ids = (params || []).slice(1).map(decodeURIComponent);
      const result = route[2](me, body || {}, url.searchParams, token, ...ids) || {};
      if (Buffer.isBuffer(result.bytes)) sendBytes(req, res, result);
      else send(res, 200, { ok: true, ...result });
    } catch (e) {
      if (!e.status) console.error(e);
      send(res, e.status || 500, { ok: false, error: e.status ? e.message : '服务器内部错误' });
    }
  });
}).listen(port, '127.0.0.1', () => console.log(`CRM stand-in listening on http://127.0.0.1:${port} (${accounts.size} accounts, ${customers.size} customers)`));
